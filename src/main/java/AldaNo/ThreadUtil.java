package AldaNo;

/** Small wait/notify helpers that keep the interrupt status instead of throwing. */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    public static void signalAll(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** Waits on the lock for at most millis; an interrupt ends the wait and stays set. */
    public static void waitOn(Object lock, long millis) {
        synchronized (lock) {
            try {
                lock.wait(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static Thread currentThread() {
        return Thread.currentThread();
    }
}
