package com.zentetia.aplive.aplive.cameralist;

import static com.zentetia.aplive.aplive.main.MainActivityTest.cameraList;
import static com.zentetia.aplive.aplive.main.MainActivityTest.startMain;
import static com.zentetia.aplive.aplive.main.MainActivityTest.storeCameras;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zentetia.aplive.aplive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class CameraCardTest {

    private HttpServer camera;

    @Before
    public void startCamera() throws Exception {
        camera = CameraStandIn.start(0, "user", "password");
    }

    @After
    public void stopCamera() {
        camera.stop(0);
    }

    /** Shows a camera at ip in the list and waits for its card's snapshot to load. */
    private View card(String ip, String password) throws Exception {
        storeCameras("{\"camData\":[{\"camName\":\"Gate\",\"camIP\":\"" + ip
                + "\",\"camUsername\":\"user\",\"camPassword\":\"" + password + "\"}]}");
        RecyclerView list = cameraList(startMain());
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        ImageView image = card.findViewById(R.id.camera_image);
        for (int i = 0; i < 200 && image.getVisibility() == View.VISIBLE && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return card;
    }

    private static int imageWidth(View card) {
        return ((BitmapDrawable) ((ImageView) card.findViewById(R.id.camera_image)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void cardShowsCameraSnapshot() throws Exception {
        View card = card("127.0.0.1:" + camera.getAddress().getPort(), "password");
        assertEquals(View.GONE, card.findViewById(R.id.no_camera_image).getVisibility());
        assertEquals(640, imageWidth(card));
    }

    @Test
    public void failedSnapshotShowsNoCameraDrawable() throws Exception {
        int nocameraWidth = ((BitmapDrawable) RuntimeEnvironment.getApplication().getDrawable(R.drawable.nocamera)).getBitmap().getWidth();
        assertEquals(nocameraWidth, imageWidth(card("127.0.0.1:" + camera.getAddress().getPort(), "wrong")));
        camera.stop(0);
        assertEquals(nocameraWidth, imageWidth(card("127.0.0.1:" + camera.getAddress().getPort(), "password")));
    }

    @Test
    public void cameraWithoutAddressShowsPlaceholderView() throws Exception {
        View card = card("", "password");
        assertEquals(View.VISIBLE, card.findViewById(R.id.no_camera_image).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.camera_image).getVisibility());
    }
}
