package base;

import androidx.appcompat.app.AppCompatActivity;

/** The app's one base activity: an AppCompatActivity; its screens set up the toolbar with its own setSupportActionBar and getSupportActionBar. */
public class BaseActivity2 extends AppCompatActivity {
}
