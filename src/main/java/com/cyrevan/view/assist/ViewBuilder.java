/*
 * Turns ViewNode trees from the host into Android views. createViewByType makes one DrViewElement
 * per node, choosing its class by node type, placing it inside a base rectangle and wiring its
 * event actions; the attach methods then recurse through subviews, adding each child to its parent
 * and restarting its viewload action as soon as it is attached. A node's content is applied as
 * data only after its whole subtree exists.
 */
package com.cyrevan.view.assist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevan.action.ActionContext;
import com.cyrevan.config.Config;
import com.cyrevan.engine.SdkContext;
import com.cyrevan.engine.ViewEngine;
import com.cyrevan.util.DRUtil;
import com.cyrevan.util.Bounds;
import com.cyrevan.view.AnimationView;
import com.cyrevan.view.AutoPlayLayout;
import com.cyrevan.view.DrViewElement;
import com.cyrevan.view.PullRefreshListView;
import com.cyrevan.view.RemoteImageView;
import com.cyrevan.view.SimpleView;
import com.cyrevan.view.TextInputView;
import com.cyrevan.view.TextView2;
import com.cyrevan.view.VideoView2;
import com.cyrevan.view.WebPageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ViewBuilder {

    /**
     * The host supplies view definitions, the named-view table and, as a ViewEngine, the Android
     * context.
     */
    public ViewBuilder(SdkContext sdk) {
        host = sdk;
    }

    /**
     * 构建视图
     */
    private View createView(ViewNode rootNode) {
        /* 初始根区域 */
        Bounds rootBounds = new Bounds();

        return buildTree(rootNode, rootBounds);
    }

    /**
     * 创建复杂视图
     *
     * @param rootNode 根节点
     */
    private View buildTree(ViewNode rootNode, Bounds rootBounds) {
        // The root is created but not attached, so its viewload action does not run here; a null
        // root returns before any child is built.
        View retView = createViewByType(rootNode, rootBounds);

        if (retView == null) {
            return retView;
        }

        ArrayList<ViewNode> subviews = rootNode.getSubviews();

        // Each child is added to the root, which must be a ViewGroup, and laid out inside the
        // root's frame.
        for(ViewNode child : subviews) {
            attachAndBuildChildren(child, retView, true);
        }

        return showContent(retView, rootNode);
    }

    /**
     * 创建具名视图
     *
     * @param viewid 视图id
     * @param rootBounds 根边界
     */
    public final View createNamedView(String viewid, Bounds rootBounds) {
        View myView = null;

        // An unknown id gives a null node, so nothing is built or recorded and null is returned.
        ViewNode rootNode = (ViewNode) host.getViews().get(viewid);

        if (rootNode != null) {
            myView = buildTree(rootNode, rootBounds);
        }

        if (myView != null) {
            host.getNamedViews().put(viewid, myView);
        }

        return myView;
    }

    /**
     * 挂载具名视图
     *
     * @param viewid      视图id
     * @param containView 挂载实体父视图
     * @param linkAction  暂时无用
     */
    public final View attachNamedView(String viewid, View containView, boolean linkAction) {
        // containView is cast to ViewGroup; its frame is the base rectangle when it is a
        // DrViewElement, else the screen size.
        View myView = attachAndBuildChildren((ViewNode) host.getViews().get(viewid), containView, true);

        if (myView != null) {
            host.getNamedViews().put(viewid, myView);
        }

        return myView;
    }

    /**
     * 创建单个视图
     * 构造DRView实体，配置其尺寸，名字，类型
     */
    private View createViewByType(ViewNode node, Bounds baseRect) {

        // The node's frame is resolved inside the base rectangle, honouring its center flag, and
        // becomes the view's frame below.
        Bounds rect = DRUtil.resolveRect(baseRect, node.getFrame(), node.isCenter());

        /* 创建视图 */
        Context ctx = ((ViewEngine)host).getContext();

        DrViewElement myview = null;

        // A type with no case leaves myview null; nothing is configured and null is returned, so
        // callers do not attach it.
        switch (node.getType()) {
            case DRViewSimple:
                myview = new SimpleView(ctx);
                break;

            case DRViewImage:
                myview = new RemoteImageView(ctx);
                break;

            case DRViewAnimation:
                myview = new AnimationView(ctx);
                break;

            case DRViewText:
                myview = new TextView2(ctx);
                break;

            case DRViewMedia:
                myview = new VideoView2(ctx);
                break;

            case DRViewHtml:
                myview = new WebPageView(ctx);
                break;

            case DRViewTable:
                myview = new PullRefreshListView(ctx);
                break;

            case DRViewInterstitial:
                myview = new AutoPlayLayout(ctx);
                break;

            case DREditText:
                myview = new TextInputView(ctx);
                break;
        }

        /* 视图属性调整 */
        if (myview != null) {
            myview.setLoader(host);
            myview.setStyle(node);
            myview.setFrame(rect);
            if (node.getName() != null) {
                myview.setBindKey(node.getName());
            }
            if(node.getEvents() != null){
                Map attributes = new HashMap();
                // Each event name maps to an ActionContext built for this view from that event's
                // action list; ClickHandler and the attach methods read the "click" and "viewload"
                // keys.
                for (Object event : node.getEvents().keySet()) {
                    attributes.put(event, ActionContext.create((View) myview, (ArrayList) node.getEvents().get(event)));
                }
                myview.setAttributes(attributes);
                // Bound after setAttributes, and only when a click action exists, since
                // ClickHandler looks the action up at click time.
                if (attributes.get("click") != null) {
                    ClickBinder.getInstance().bindClick((View) myview);
                }
            }
        }

        return (View) myview;
    }

    /**
     * 创建视图（递归调用）
     *
     * @param myNode     视图节点
     * @param pView      父视图
     * @param attachable 是否挂载
     */
    private View attachAndBuildChildren(ViewNode myNode, View pView, boolean attachable) {

        // The base rectangle is Bounds.copy of the parent's frame, or the full screen from Config
        // when the parent is not a DrViewElement.
        View cView = createViewByType(myNode,
                (pView instanceof DrViewElement) ?
                        Bounds.copy(((DrViewElement)pView).getFrame()) :
                        new Bounds(0, 0, Config.screenWidth, Config.screenHeight));

        // The child joins the parent and restarts its viewload action before its own children are
        // built, so that action sees the view without children or content.
        if (attachable && cView != null) {
            ((ViewGroup) pView).addView(cView);
            //触发视图载入动作
            DrViewElement element = (DrViewElement) cView;
            if (element.getAttributes() != null) {
                ActionContext viewLoad;
                if ((viewLoad = (ActionContext) element.getAttributes().get("viewload")) != null) {
                    viewLoad.restart();
                }
            }
        }

        // A leaf gets its content at once and ends this branch.
        if (myNode.getSubviews() == null || myNode.getSubviews().size() == 0) {
            return showContent(cView, myNode);
        }

        ArrayList<ViewNode> sups = myNode.getSubviews();
        /* 递归创建子视图 */
        for (ViewNode child : sups) {
            attachAndBuildChildren(child, cView, true);
        }

        return showContent(cView, myNode);
    }

    /**
     * 创建视图（递归调用）
     *
     * @param myNode     视图节点
     * @param pView      父视图
     * @param attachable 是否挂载
     */
    private View attachAndBuild(ViewNode myNode, View pView, boolean attachable) {

        // Same as attachAndBuildChildren except this node's content is never applied; descendants
        // still get theirs through attachAndBuildChildren.
        View cView = createViewByType(myNode,
                (pView instanceof DrViewElement) ?
                        Bounds.copy(((DrViewElement)pView).getFrame()) :
                        new Bounds(0, 0, Config.screenWidth, Config.screenHeight));

        if (attachable && cView != null) {
            ((ViewGroup) pView).addView(cView);
            //触发视图载入动作
            DrViewElement element = (DrViewElement) cView;
            if (element.getAttributes() != null) {
                ActionContext viewLoad;
                if ((viewLoad = (ActionContext) element.getAttributes().get("viewload")) != null) {
                    viewLoad.restart();
                }
            }
        }

        if (myNode.getSubviews() == null || myNode.getSubviews().size() == 0) {
            return cView;
        }

        ArrayList<ViewNode> sups = myNode.getSubviews();
        /* 递归创建子视图 */
        for (ViewNode child : sups) {
            attachAndBuildChildren(child, cView, true);
        }

        return cView;
    }

    /**
     * 节点的content为视图建好后的初始数据
     */
    private View showContent(View view, ViewNode node) {
        // A null view or a node without content is left unchanged; the view is returned either way
        // so callers can return this result directly.
        if (view != null && node.getContent() != null) {
            ((DrViewElement) view).setData(node.getContent());
        }
        return view;
    }

    /**
     * Must be a ViewEngine, as createViewByType casts it to get the Context.
     */
    private SdkContext host = null;
}
