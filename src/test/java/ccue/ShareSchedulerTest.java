/*
 * Robolectric tests of ShareScheduler.share against a local VideoBoardServer. A good upload
 * arrives with its bytes, service id, MIME type and a 15-character device id, a failing board gets
 * exactly three posts, and a missing file sends none. Each test gets a fresh board, closed
 * afterwards, and a test WorkManager.
 */
package ccue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.selrodor.live.repository.worker.CUEShareWorker;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import videoboard.VideoBoardServer;

@RunWith(RobolectricTestRunner.class)
public class ShareSchedulerTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private VideoBoardServer board;

    @Before public void setUp() throws Exception {
        // Runs WorkManager jobs on the calling thread; it has to be in place before share enqueues
        // anything.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        board = new VideoBoardServer();
    }

    @After public void tearDown() {
        board.close();
    }

    @Test public void sharedPhotoReachesTheVideoBoard() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        // (byte) 0xFF is -1, so the byte comparison also covers a negative value.
        byte[] bytes = {1, 2, 3, (byte) 0xFF, 42};
        Files.write(photo.toPath(), bytes);

        // The int 77 is expected back at the board as the string service id "77".
        ShareScheduler.share(context, "share", 77, photo.getPath(), board.url(), "image/jpeg");

        await(() -> board.photos.size() == 1);
        assertArrayEquals(bytes, board.photos.get(0).bytes);
        assertEquals("77", board.photos.get(0).serviceId);
        assertEquals("image/jpeg", board.photos.get(0).type);
        assertEquals(15, board.photos.get(0).deviceId.length());
    }

    @Test public void failingBoardIsTriedThreeTimesInAll() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[] {9});
        board.failNext(5);

        ShareScheduler.share(context, "share", 1, photo.getPath(), board.url(), "image/png");

        // each retry waits 5 s: let its delay pass as soon as it is enqueued
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s: each pass marks every enqueued share job's initial delay as met,
        // runs pending main-looper work, and sleeps 20 ms.
        while (board.posts.get() < 3 && System.currentTimeMillis() < end) {
            // WorkManager tags each request with its worker's class name, which is how the share
            // jobs are found here.
            for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(CUEShareWorker.class.getName()).get()) {
                if (info.getState() == WorkInfo.State.ENQUEUED) {
                    WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(info.getId());
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The extra half second gives a fourth post, if any were sent, time to arrive before the
        // counts are checked.
        Thread.sleep(500);
        assertEquals(3, board.posts.get());
        assertEquals(0, board.photos.size());
    }

    @Test public void unreadableFileSendsNothing() throws Exception {
        ShareScheduler.share(context, "share", 1, "/no/such/photo.jpg", board.url(), "image/jpeg");
        // the upload executor runs one task at a time: once this one has run, the share's has too
        CountDownLatch done = new CountDownLatch(1);
        CueExecutors.getInstance().backgroundExecutor().execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        assertEquals(0, board.posts.get());
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper on each pass; it never fails by
     * itself, so a timeout shows up in the assertions that follow.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
