/*
 * Turns scenes into widget rows, each holding a scene id, a name and an icon drawable.
 * createEntries reads the icon size once, can filter the scenes, and builds one entry per kept
 * scene. Each entry's constructor chooses an icon in order: a gradient from the scene's group
 * entries, else a gradient from its lights when one has color, else a plain drawable in the app's
 * theme color.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import model.Scene;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class WidgetEntry
{
	public String sceneId;
	public String name;
	public Drawable drawable;
	
	
	public WidgetEntry(Context context, Scene scn, int iconSize)
	{
		sceneId   = "";
		name      = "";
		drawable  = null;

		sceneId = scn.sceneId;
		name = scn.name;
		
		if (scn.group != null)
		{
			// A group takes priority over lights, even when the lights array is also set.
			drawable = Scene.createGradient(context, scn.group.entries, iconSize, iconSize, true, false);
		}
		else if (scn.lights != null && scn.lights.length > 0)
		{
			if (scn.hasColorLight())
			{
				drawable = Scene.createGradient(context, scn.lights, iconSize, iconSize, true, false);
			}
		}

		//as final fallback we use the default color
		if (drawable == null)
		{
			// Reached when there is no group, no lights or no color light, or when createGradient
			// returned null.
			int defCol;
			defCol = ((GlobalData)context.getApplicationContext()).getThemeColor();
			drawable = new ColorDrawable(defCol);
		}
		
		return;
	}
	
	
	static public ArrayList<WidgetEntry> createEntries(Context context, ArrayList<Scene> scenes, String filter)
	{
		ArrayList<WidgetEntry> entries = new ArrayList<WidgetEntry>();
		
		int iconSize;
		// Read once here, so every entry's gradient is built at the same square size.
		iconSize = (int)context.getResources().getDimension(R.dimen.APPWIDGET_ICON_SIZE);
		
		// An empty filter keeps every scene; filter must not be null, since its length is read for
		// each scene.
		for (Scene scn: scenes)
		{
			//with a filter only scenes of type 2 whose description matches it are listed
			if (filter.length() > 0)
			{
				if (scn.type != 2)
					continue;
				if (!scn.description.equalsIgnoreCase(filter))
					continue;
			}
			
			entries.add(new WidgetEntry(context, scn, iconSize));
		}
		
		return entries;
	}
}
