package app.rup.vtp.com.bhaskarworld;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows one news item from the extras that the fragments' onListItemClick sends. The image grows
 * from the thumbnail's place in the list, and the link opens the item's page in SocialMedia.
 */
public class NewsDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		final Intent in = getIntent();
		((TextView) findViewById(R.id.title)).setText(in.getStringExtra("title"));
		((TextView) findViewById(R.id.news)).setText(in.getStringExtra("news"));
		final ImageView image = (ImageView) findViewById(R.id.image);
		Glide.with(this).load(in.getStringExtra("imagepath")).placeholder(R.drawable.logo).into(image);

		TextView link = (TextView) findViewById(R.id.link);
		link.setText(in.getStringExtra("link"));
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewsDetailActivity.this, SocialMedia.class)
						.putExtra("url", in.getStringExtra("link")));
			}
		});

		// Only on a fresh start. After recreation the image stays in place and doesn't grow from
		// the thumbnail again.
		if (savedInstanceState == null) {
			image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removed at once so the start values are set on the first frame only.
					// Returning true lets that frame draw.
					image.getViewTreeObserver().removeOnPreDrawListener(this);
					// Starts the image on the thumbnail's rectangle, then scales and moves it into place.
					int[] screenLocation = new int[2];
					image.getLocationOnScreen(screenLocation);
					// Pivot at the top-left corner, so scaling keeps that corner where the
					// translation puts it: the thumbnail's left and top.
					image.setPivotX(0);
					image.setPivotY(0);
					// The view's size scaled down to the thumbnail's: a 100 px thumbnail on a 500
					// px image gives 0.2. A missing extra gives 0, so the image starts collapsed.
					image.setScaleX((float) in.getIntExtra("width", 0) / image.getWidth());
					image.setScaleY((float) in.getIntExtra("height", 0) / image.getHeight());
					image.setTranslationX(in.getIntExtra("left", 0) - screenLocation[0]);
					image.setTranslationY(in.getIntExtra("top", 0) - screenLocation[1]);
					image.animate().setDuration(300).scaleX(1).scaleY(1).translationX(0).translationY(0);
					return true;
				}
			});
		}
	}
}
