/*
 * Feeds text through a piped stream into an FDThread running on its own thread and records what it
 * reports to an observer: a one-argument update is stored as its value, a two-argument one as
 * "tag: value", so each test compares a single list. The reader thread appends and the test thread
 * copies, both under the list's lock. waitForMessages polls for the expected count, then waits a
 * little longer so a surplus message still makes the comparison fail. Each test ends by flagging
 * the thread as interrupted.
 */
package fr.cydevex.model;

import static org.junit.Assert.assertEquals;

import fr.cydevex.observer.RBObserver;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * How FDThread splits the finder's output into lines and tags them for the view.
 */
public class FDThreadTest {

    /**
     * Shared by the FDThread's thread and the test thread; every access synchronizes on the list
     * itself.
     */
    private final List<String> m_messages = new ArrayList<String>();
    /**
     * Connected to the PipedInputStream built in start, so whatever a test writes here is what
     * FDThread reads.
     */
    private final PipedOutputStream m_out = new PipedOutputStream();
    private FDThread m_thread;

    private void start() throws Exception {
        RBObserver _observer = new RBObserver() {
            public void update(String sValue) {
                add(sValue);
            }

            public void update(String sResult, String sValue) {
                add(sResult + ": " + sValue);
            }
        };
        m_thread = new FDThread(new PipedInputStream(m_out), _observer,
                new ArrayList<String>(Arrays.asList("/data/")));
        new Thread(m_thread).start();
    }

    private void add(String message) {
        synchronized (m_messages) {
            m_messages.add(message);
        }
    }

    /**
     * Polls at most 500 times every 10 ms (about 5 s) for count messages, then sleeps 50 ms more
     * so a late extra message is caught; returns a copy taken under the lock.
     */
    private List<String> waitForMessages(int count) throws Exception {
        for (int _i = 0; _i < 500 && m_messages.size() < count; _i++)
            Thread.sleep(10);
        Thread.sleep(50);
        synchronized (m_messages) {
            return new ArrayList<String>(m_messages);
        }
    }

    @After
    public void stop() {
        if (m_thread != null)
            m_thread.setInterrupted(true);
    }

    @Test
    public void linesAreTaggedByWhatTheyHold() throws Exception {
        start();
        // Expected tags: the "Listing files ..." line becomes CURRENT_ACTION, "2 found files!"
        // NB_FILES, the "####" report RESULT_ACTION; the per-file and Debug lines pass through
        // untagged.
        m_out.write(("Listing files ...\nListing /data/a.txt ...\n2 found files!\n"
                + "/data/a.txt #### /data/b.txt are the same file\nDebug: 4 bytes\n").getBytes("ISO-8859-1"));
        m_out.flush();
        assertEquals(Arrays.asList("CURRENT_ACTION: Listing files ...", "Listing /data/a.txt ...",
                "NB_FILES: 2 found files!", "RESULT_ACTION: /data/a.txt #### /data/b.txt are the same file",
                "Debug: 4 bytes"), waitForMessages(5));
    }

    @Test
    public void aLineSplitAcrossTwoReadsIsJoined() throws Exception {
        start();
        // The 100 ms pause lets the thread read "Comparing /da" alone; the trailing "Finish" has
        // no newline, so only one message is expected.
        m_out.write("Comparing /da".getBytes("ISO-8859-1"));
        m_out.flush();
        Thread.sleep(100);
        m_out.write("ta/x ...\nFinish".getBytes("ISO-8859-1"));
        m_out.flush();
        assertEquals(Arrays.asList("Comparing /data/x ..."), waitForMessages(1));
    }

    @Test
    public void runsOfBackslashesBecomeOne() {
        // As Java literals: "C:\\data\\\x y\\" collapses to "C:\data\x y\".
        assertEquals("C:\\data\\x y\\", FDThread.backslashReplace("C:\\\\data\\\\\\x y\\\\"));
    }
}
