/*
 * Polls until the region spinner's adapter holds more than one entry, prints entries from index 1
 * onward, then draws the decor view at its laid-out size into an ARGB_8888 bitmap for the PNG.
 */
package stubserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.LoginActivity;
import com.talnenex.imhc_android.jcb.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the stand-in server runs, every API URL points at it, and
 * LoginActivity opens through Robolectric with the app's application class. Prints what the login
 * screen shows once the country list has loaded, and saves it as target/login-screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + server.getUrl());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner regions = activity.findViewById(R.id.spinnerLoginSelectRegion);
        waitFor("the country list", () -> regions.getAdapter() != null && regions.getAdapter().getCount() > 1);

        View screen = activity.getWindow().getDecorView();
        System.out.println("Login screen shows: " + texts(screen));
        StringBuilder regionNames = new StringBuilder();
        for (int i = 1; i < regions.getAdapter().getCount(); i++)
            regionNames.append(i > 1 ? ", " : "").append(regions.getAdapter().getItem(i));
        System.out.println("Regions loaded: " + regionNames);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/login-screen.png");
    }
}
