/*
 * Shows a scrolling list of FAQ entries built from two parallel string-array resources. Questions
 * and answers are paired by index into FaqEntry objects and handed to FaqAdapter, which feeds a
 * RecyclerView with a vertical LinearLayoutManager. The action bar gets the shared layered
 * background with FaqShaderFactory, and its home button goes back.
 */
package de.dravilix.all4hue.activities;

import android.content.res.TypedArray;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.FaqAdapter;
import de.dravilix.all4hue.components.FaqEntry;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * A simple activity with a scrollable FAQ (questions + answers)
 */

public class ActivityFAQ extends androidx.appcompat.app.AppCompatActivity {
    private static final String TAG = ActivityFAQ.class.getSimpleName();

    // View Objects and supporting variables
    private ArrayList faqItems = new ArrayList();
    private RecyclerView faqList = null;
    private FaqAdapter faqAdapter = null;

    // ActionBar
    private android.support.v7.app.a_2 actionBar = null;

    // GlobalData holds application wide data/settings and objects
    GlobalData globalData = null;


    // onCreate fires up the Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // Use global data
        globalData = ((GlobalData) getApplicationContext());

        // Get FAQ RecyclerView
        faqList = (RecyclerView) findViewById(R.id.faq_list);
        // Declares that the RecyclerView's own size does not depend on its adapter's contents.
        faqList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        faqList.setLayoutManager(layoutManager);

        // Get questions and answers and attach them to the list
        TypedArray questionArray = getResources().obtainTypedArray(R.array.faq_questions);
        TypedArray answerArray = getResources().obtainTypedArray(R.array.faq_answers);
        // The question array sets the count. The answers array must have at least as many entries,
        // because the i-th answer is paired with the i-th question.
        for (int i = 0; i < questionArray.length(); i++) {
            faqItems.add(new FaqEntry(questionArray.getString(i), answerArray.getString(i)));
        }
        faqAdapter = new FaqAdapter(getApplicationContext(), faqItems);
        faqList.setAdapter(faqAdapter);

        // Prepare actionbar
        actionBar = f();
        actionBar.a(true);
        actionBar.b(true);
        applyActionBarBackground();
    }


    // Apply the ActionBar Background
    private void applyActionBarBackground() {
        // Same layered action bar background as the other screens, with FaqShaderFactory supplying
        // the shader.
        FaqShaderFactory shaderFactory = new FaqShaderFactory(this);

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(shaderFactory);

        LayerDrawable d = (LayerDrawable) getResources().getDrawable(R.drawable.actionbar_bg);
        d.setDrawableByLayerId(R.id.actionbar_layer_line, p);
        actionBar.a(d);
    }


    // Return to last calling activity on back-button press in actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Action on Actionbar-Back-Button: finish activity
            case android.R.id.home: {
                // This class does not override onBackPressed, so the home arrow gets the default
                // back behaviour.
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
