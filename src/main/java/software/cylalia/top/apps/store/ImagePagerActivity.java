package software.cylalia.top.apps.store;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the screenshot at the URL of the "screenshot" extra full screen, through the ImageLoader
 * that the detail screen has set up.
 */
public class ImagePagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);

        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("screenshot"), imageView);
    }
}
