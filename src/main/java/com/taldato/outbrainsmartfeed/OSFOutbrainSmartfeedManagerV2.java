/*
 * Exposes OSFOutbrainSmartfeedViewV2 to React under REACT_CLASS, forwarding each prop to a setter
 * on the view. A React child is handed to insertReactSubview, and onOutbrainItemPress is exported
 * as a direct event. The view reads articleURL and widgetID only when a child arrives, so those
 * props must be set before then to reach the feed.
 */
package com.taldato.outbrainsmartfeed;

import android.view.View;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.taldato.outbrainsmartfeed.ui.OSFOutbrainSmartfeedViewV2;

import java.util.Map;

public class OSFOutbrainSmartfeedManagerV2 extends ViewGroupManager<OSFOutbrainSmartfeedViewV2> {

    public static final String REACT_CLASS = "OutbrainSmartfeedWrapperV2";

    @ReactProp(name = "articleURL")
    public void setArticleURL(OSFOutbrainSmartfeedViewV2 view, String articleURL) {
        view.setArticleURL(articleURL);
    }

    @ReactProp(name = "widgetID")
    public void setWidgetID(OSFOutbrainSmartfeedViewV2 view, String widgetID) {
        view.setWidgetID(widgetID);
    }

    @ReactProp(name = "autoLoad")
    public void setAutoLoad(OSFOutbrainSmartfeedViewV2 view, boolean autoLoad) { view.setAutoLoad(autoLoad);}

    @ReactProp(name = "scrollDisabled")
    public void setScrollDisabled(OSFOutbrainSmartfeedViewV2 view, boolean scrollDisabled) {
        view.setScrollDisabled(scrollDisabled);
    }

    @Override
    public OSFOutbrainSmartfeedViewV2 createViewInstance(ThemedReactContext context) {
        return new OSFOutbrainSmartfeedViewV2(context);
    }

    /**
     * The React child becomes the list's header row instead of a sibling of the list.
     */
    @Override
    public void addView(OSFOutbrainSmartfeedViewV2 parent, View child, int index) {
        parent.insertReactSubview(child);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // registrationName ties the native event name to the JavaScript prop of the same name that
        // receives it.
        return MapBuilder.of("onOutbrainItemPress", MapBuilder.of("registrationName", "onOutbrainItemPress"));
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
