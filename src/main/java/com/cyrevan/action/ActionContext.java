/*
 * Runs a list of script payloads in order, dispatching each one by its name to a shared Action
 * instance. The constructor indexes every block and break payload by its first item. Block bodies
 * are skipped in sequential flow and entered only through jumpToLabel, which continues just after
 * the block. pause stops the loop after the current step; resume continues from the saved index,
 * and restart begins again from zero.
 */
package com.cyrevan.action;

import android.view.View;

import com.cyrevan.engine.SdkContext;
import com.cyrevan.view.DrViewElement;
import com.cyrevan.view.assist.JsPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ActionContext {
	SdkContext manager = null;
	View view = null;
	private ArrayList actions = null;
	
	private int index = 0;
	private boolean paused = false;
	private Map blockLabels = new HashMap();
	private Map breakLabels = new HashMap();
	
	/**
	 * A registry shared by all contexts and filled on the first construction, so one Action object
	 * per command name serves every script, including the objects that keep fields.
	 */
	@SuppressWarnings("unchecked")
	private static Map actionTypes = null;
	
	@SuppressWarnings("unchecked")
	private ActionContext(View theView, ArrayList contents) {
		if (actionTypes == null) {
			actionTypes = new HashMap();
			actionTypes.put("view", new ViewCommand());
			actionTypes.put("open", new OpenAction());
			actionTypes.put("http", new HttpAction());
			actionTypes.put("ani", new AnimationAction());
			actionTypes.put("notify", new NotifyAction());
			actionTypes.put("alert", new AlertAction());
			actionTypes.put("block", new BlockAction());
			actionTypes.put("break", new BreakAction());
			actionTypes.put("code", new CodeAction());
			actionTypes.put("set", new SetAction());
			actionTypes.put("delete", new DeleteAction());
			actionTypes.put("timer", new TimerAction());
			actionTypes.put("add", new AddAction());
			actionTypes.put("minus", new MinusAction());
			actionTypes.put("unuse", new NoOpCommand());
			actionTypes.put("download", new DownloadAction());
			actionTypes.put("install", new InstallAction());
			actionTypes.put("toast", new ToastCommand());
			actionTypes.put("checkps", new CheckPsAction());
		}

		actions = contents;
		view = theView;
		// The view must be a DrViewElement, or this cast throws.
		manager = ((DrViewElement)theView).getLoader();

		for (int i = 0; i < contents.size(); ++i) {
			JsPayload payload = (JsPayload)contents.get(i);
			
			if (payload.getName().equals("block")) {
				// When a label repeats, the later payload's index overwrites the earlier one.
				blockLabels.put(payload.getItems().get(0).toString(), i);
			}
			
			if (payload.getName().equals("break")) {
				breakLabels.put(payload.getItems().get(0).toString(), i);
			}
		}
	}

	public static ActionContext create(View view, ArrayList contents) {
		return new ActionContext(view, contents);
	}

	public final void jumpToLabel(String label) {
		Object obj = blockLabels.get(label);

		if (obj == null) {
			return;
		}
		
		// Example: a block labelled 'a' at index 3 resumes execution at index 4, the first step of
		// its body.
		index = Integer.parseInt(obj.toString()) + 1;
		
		// This nested loop runs inside the calling action's execute; when it returns, the outer
		// loop sees the advanced shared index and does not repeat any steps.
		runActions();
	}
	
	@SuppressWarnings("unchecked")
	private void runActions() {
		
		while (index < actions.size()) {
			JsPayload payload = (JsPayload)actions.get(index);
			
			++index;

			Action action = (Action)actionTypes.get(payload.getName());

			if (action != null) {
				action.execute(payload.getItems(), this, payload.getParams());
			}

			// a block's body is skipped in sequential flow; it is entered only by a jump
			if (payload.getName().equals("block")) {
				// Needs a break payload with the same label; without one, get returns null and
				// this line throws. The index lands on the break itself, which then runs as a
				// no-op.
				index = Integer.parseInt(breakLabels.get(payload.getItems().get(0).toString()).toString());
			}
			
			// This is checked after the step, so an action that pauses stops the loop with the
			// index already past it, and resume picks up at the next step.
			if (paused)
				return;
		}
	}

	public final void restart() {
		paused = false;
		index = 0;
		runActions();
	}

	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;

		runActions();
	}

	public final SdkContext getManager() {
		return manager;
	}

	public final View getView() {
		return view;
	}
}
