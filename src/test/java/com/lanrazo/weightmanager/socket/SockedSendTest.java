/*
 * Runs SockedSend against the stub server's balances, with a first balance that nothing listens
 * on. It checks that the failure reaches the user as a toast containing Connect, and that the
 * second balance still receives exactly one frame line.
 */
package com.lanrazo.weightmanager.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ProgressBar;

import com.lanrazo.weightmanager.TestSupport;
import com.lanrazo.weightmanager.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SockedSendTest {

    @Test
    public void anUnreachableBalanceSkipsOnlyItsOwnFrameAndIsShown() {
        // The server is stopped in the finally below, so its HTTP server and balance sockets close
        // even when an assertion fails.
        StubServer server = StubServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Nothing listens on 127.0.0.9, the first balance of the list.
            SocketModel unreachable = new SocketModel("127.0.0.9");
            unreachable.setOperator("0", "70123456", "Mendoza Jorge");
            SocketModel balance = new SocketModel("127.0.0.2");
            balance.setOperator("0", "70123456", "Mendoza Jorge");

            new SockedSend(activity, new ProgressBar(activity)).execute(unreachable, balance);
            // Polls until some toast exists before its text is read, since the test does not know
            // when the send reports its failure.
            TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connect"));
            // The balance reads the frame on its own thread, so it may land after the toast.
            TestSupport.waitFor(() -> !server.frames("127.0.0.2").isEmpty());
            // Exactly one line, so the reachable balance got its frame once and no more.
            assertEquals(1, server.frames("127.0.0.2").size());
        } finally {
            server.stop();
        }
    }
}
