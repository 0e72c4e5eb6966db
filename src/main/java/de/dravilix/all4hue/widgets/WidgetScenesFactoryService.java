package de.dravilix.all4hue.widgets;

import app.widget.WidgetViewsFactory;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * The service responsible for creating the factories for filling up the widget lists.
 */
public class WidgetScenesFactoryService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory gets the application context and the bound intent, which carries the widget
        // id.
        return (new WidgetViewsFactory(this.getApplicationContext(), intent));
    }
}
