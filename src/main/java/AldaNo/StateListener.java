package AldaNo;

/** Told of each state change of a QueuedResultIterator (0 new, 1 running, 2 stopping, 3 done). */
public interface StateListener {

    void onStateChanged(int state);
}
