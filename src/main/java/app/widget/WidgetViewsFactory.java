/*
 * Supplies the rows of a collection app widget as remote views. The constructor finds the widget's
 * configuration by the id in the intent and loads the scenes of the configured bridge, and
 * onDataSetChanged reloads them. Each row shows a scene's name and its icon drawn into a bitmap.
 * It also carries a fill-in intent holding the scene id and the bridge's connection data, which
 * Android combines with the collection's pending intent template on a click.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.hue.ui.WidgetConfig;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
	private Context context  = null;
	private int widgetId     = -1;

	private WidgetConfig widgetConfig = null;
	private GlobalData globalData     = null;
	
	//the scene entries and the bridge connection data passed along with each click
	private ArrayList<WidgetEntry> entries = new ArrayList<WidgetEntry>();
	private String username = "";
	private String mac      = "";
	private String ip       = "";
	/**
	 * port and ssl keep these defaults until loadConfig finds the configured bridge.
	 */
	private int port        = 443;
	private boolean ssl     = true;
	
	private int backgroundColor = 0;
	private float cornerRadius  = 0;


	public WidgetViewsFactory(Context ctxt, Intent intent)
	{
		context = ctxt;

		globalData = (GlobalData)context.getApplicationContext();
		// A missing extra yields 0; if no config matches, loadConfig does nothing and the widget
		// shows no rows.
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		// The lookup happens only here, so later reloads reuse this same config object.
		widgetConfig = globalData.findWidgetById(widgetId);
		
		backgroundColor = context.getResources().getColor(R.color.image_background);
		cornerRadius = context.getResources().getDimension(R.dimen.APPWIDGET_CORNER_RADIUS);

		loadConfig();
	}


	@Override
	public void onCreate()
	{
	}


	@Override
	public void onDestroy()
	{
	}


	@Override
	public int getCount()
	{
		return entries.size();
	}


	@Override
	public RemoteViews getViewAt(int position)
	{
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.appwidget_gridcell);

		// position must be below getCount; entries is replaced on reload, so it indexes the list
		// from the latest loadConfig.
		WidgetEntry en = entries.get(position);
		row.setTextViewText(R.id.appwidget_gridcell_text, en.name);

		//the icon is drawn into a bitmap which is handed to the remote views
		Bitmap bmp;
		int iconSize = (int)globalData.getResources().getDimension(R.dimen.APPWIDGET_ICON_SIZE);
		
		// Each call allocates a new square ARGB bitmap at the icon dimension.
		bmp = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

		Canvas c;
		c = new Canvas(bmp);
		
		// The WidgetEntry constructor never leaves drawable null, so this rounded rectangle is
		// drawn only if the field was set to null afterwards.
		if (en.drawable != null)
		{
			en.drawable.draw(c);
		}
		else
		{
			Paint p = new Paint();
			p.setColor(backgroundColor);
			
			RectF rect = new RectF(0, 0, iconSize, iconSize);
			c.drawRoundRect(rect, cornerRadius, cornerRadius, p);
		}
		
		row.setImageViewBitmap(R.id.appwidget_gridcell_image, bmp);
		row.setTextColor(R.id.appwidget_gridcell_text, Color.WHITE);

		//the fill-in intent carries the scene that was clicked
	    Bundle extras = new Bundle();
	    extras.putString("EXTRA_SCENE_ID", en.sceneId);
	    
	    //add the (bridge specific) connection info
	    extras.putString("EXTRA_IP",       ip);
	    extras.putInt("EXTRA_PORT",        port);
	    extras.putBoolean("EXTRA_SSL",     ssl);
	    extras.putString("EXTRA_USERNAME", username);
	    extras.putString("EXTRA_MAC",      mac);

	    Intent result = new Intent();
	    result.putExtras(extras);

		// Only the fill-in is set per row; Android merges its extras into the template intent of
		// the collection.
		row.setOnClickFillInIntent(R.id.appwidget_gridcell, result);

		return row;
	}


	@Override
	public RemoteViews getLoadingView()
	{
		return null; //use the default loading view
	}


	@Override
	public int getViewTypeCount()
	{
		//only 1 view type (the gridcell)
		return 1;
	}


	@Override
	public long getItemId(int position)
	{
		// The row position serves as its id.
		return position;
	}


	@Override
	public boolean hasStableIds()
	{
		return true;
	}


	@Override
	public void onDataSetChanged()
	{
		loadConfig();
	}


	private void loadConfig()
	{
		if (widgetConfig != null)
		{
			Bridge b = globalData.findBridgeByMac(widgetConfig.bridge);
			// When the bridge is not found, the previous entries and connection data stay as they
			// were.
			if (b != null)
			{
				entries.clear();
				// widgetConfig.group acts as the filter, so an empty value lists all scenes and
				// any other value lists only type 2 scenes whose description matches it.
				entries = WidgetEntry.createEntries(context, b.getScenes(), widgetConfig.group);
				
				// The serial number from the bridge settings is stored here and sent as EXTRA_IP.
				ip    = b.getSettings().getSerialNumber();
				port  = b.getSettings().getPort();
				ssl   = b.getSettings().supportsHttps();
				
				username   = b.getSettings().getAppKey();
				mac        = widgetConfig.bridge;
			}
		}
	}
}
