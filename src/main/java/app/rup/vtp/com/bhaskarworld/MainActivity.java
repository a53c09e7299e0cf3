/*
 * Sets up the launcher screen by inflating its layout and giving the pager a
 * CustomFragmentPageAdapter on the support fragment manager, which supplies each page's fragment
 * and title.
 */
package app.rup.vtp.com.bhaskarworld;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import app.rup.vtp.com.bhaskarworld.adapter.CustomFragmentPageAdapter;

/**
 * The launcher: a pager with one tab per news category.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new CustomFragmentPageAdapter(getSupportFragmentManager()));
	}
}
