package com.lordevo.elmahy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordevo.elmahy.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here (not a test: surefire runs it only when named, see README). It starts the
 * server replacement, opens the launcher screen pointed at it, prints the texts on the screen and
 * saves a picture of it in target/. With -Dstart.user and -Dstart.password it then signs in as a
 * user would and shows the role's screen the same way.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        System.out.println("Server replacement at " + server.url());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        show(login, "login");
        String user = System.getProperty("start.user");
        if (user != null) {
            login = signIn(user, System.getProperty("start.password", ""));
            Intent next = shadowOf(login).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            await(() -> true);
            Thread.sleep(1000);
            await(() -> true);
            show(screen, "screen");
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
