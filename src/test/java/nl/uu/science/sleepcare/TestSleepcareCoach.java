package nl.uu.science.sleepcare;

import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.TestLifecycleApplication;

/**
 * The application in the tests (robolectric.properties). After each test it waits until the
 * loaders' worker threads are idle. A query still running when Robolectric resets its content
 * providers would set the provider up again on that test's database, and the next test would then
 * read and write that database instead of its own.
 */
public class TestSleepcareCoach extends SleepcareCoach implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		try {
			// the support library's loaders run on the executor of its package-private ModernAsyncTask
			Field supportLoaders = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
			supportLoaders.setAccessible(true);
			awaitIdle((ThreadPoolExecutor) supportLoaders.get(null));
			awaitIdle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static void awaitIdle(ThreadPoolExecutor executor) throws InterruptedException {
		while (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
			Thread.sleep(10);
		}
	}
}
