/*
 * Polls an input stream for text, splits it into lines and forwards each line to the observer,
 * tagged by what the line contains. run loops until setInterrupted(true), sleeping 10 ms per pass,
 * reading whatever bytes are available and appending them to a pending buffer. Each complete line
 * has runs of backslashes collapsed by backslashReplace and is then classified. Lines with "..." go
 * untagged if they mention a watched folder and as CURRENT_ACTION otherwise; duplicate reports go
 * as RESULT_ACTION, file counts as NB_FILES, and anything else untagged. Text after the last
 * newline waits for the next read.
 */
package fr.cydevex.model;

import fr.cydevex.observer.RBModel;
import fr.cydevex.observer.RBObserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;

/**
 * The FDThread class.
 */
public class FDThread extends RBModel implements Runnable {

    // --- MEMBERS ---
    // members...
    private volatile boolean m_bInterrupted  = false;
    private InputStream     m_inputStream   = null;
    /**
     * Folder strings from the constructor; a "..." line containing any of them is passed on
     * untagged rather than as CURRENT_ACTION.
     */
    private ArrayList<String>m_psFolders    = new ArrayList<String>();
    // ...members

    // --- CONSTRUCTOR ---
    /**
     * Constructor of the class.
     * @param inputStream
     * @param observer
     * @param pFolders
     */
    public FDThread(InputStream inputStream, RBObserver observer,
            ArrayList<String> pFolders) {
        super(observer);
        this.m_inputStream = inputStream;
        this.m_psFolders = pFolders;
    }

    /**
     * This is where the thread run.
     *
     */
    @Override
    public void run() {
        // Raw data handling
        int _iLength = 0;
        byte[] _tmpByte = null;
        String _sResult = "";

        // Worker
        while (!m_bInterrupted) {

            // Calibration
            try {
                // Interrupting the thread only cuts this sleep short; the loop keeps going until
                // m_bInterrupted is set.
                Thread.sleep(10);
            }
            catch (InterruptedException ex) {
                // do nothing
            }

            // Available nb bytes check
            try {
                _iLength = m_inputStream.available();
            }
            catch (IOException ex) {
                // A failed availability check skips this pass and retries after the next sleep.
                continue;
            }

            // If something to read
            if (_iLength > 0) {
                // Init temp byte array
                _tmpByte = new byte[_iLength];
                // Read
                try {
                    _iLength = m_inputStream.read(_tmpByte, 0, _iLength);
                }
                catch (IOException ex) {
                    continue;
                }
                // Append result
                try {
                    // ISO-8859-1 maps each byte to exactly one char, so a line split across two
                    // reads still joins correctly in the buffer.
                    _sResult = _sResult + (new String(_tmpByte, 0, _iLength, "ISO-8859-1"));
                }
                catch (UnsupportedEncodingException ex) {
                    // Nothing for the moment
                }
                // Dispose
                _tmpByte = null;
            }

            // if there is a useful result
            while (_sResult.contains("\n")) {
                // parse
                String _sTmp = _sResult;
                boolean _bIsNormal = false;
                // _sResult briefly holds just the current line, while _sTmp keeps the whole buffer
                // so the remainder can be restored afterwards.
                _sResult = _sTmp.substring(0, _sTmp.indexOf("\n"));
                _sResult = backslashReplace(_sResult);
                if (_sResult.contains("...")) {
                    // Filter the folders' name results
                    for (int _i = 0; _i < m_psFolders.size(); _i++) {
                        if (_sResult.contains(m_psFolders.get(_i))) {
                            notifyObserver(_sResult);
                            _bIsNormal = true;
                            break;
                        }
                    }
                    if (!_bIsNormal) {
                        notifyObserver("CURRENT_ACTION", _sResult);
                    }
                }
                else if (_sResult.contains("are the same file")) {
                    notifyObserver("RESULT_ACTION", _sResult);
                }
                else if (_sResult.contains("found files!")) {
                    notifyObserver("NB_FILES", _sResult);
                }
                else {
                    notifyObserver(_sResult);
                }
                System.out.println(_sResult);
                // Keeps everything after the first newline; e.g. "a\nb" leaves "b" pending until
                // its own newline arrives.
                _sResult = _sTmp.substring(_sTmp.indexOf("\n")+1, _sTmp.length());
            }
        }
    }

    /**
     * Setter for the interruption boolean.
     * @param interrupted
     */
    public void setInterrupted(boolean interrupted) {
        this.m_bInterrupted = interrupted;
    }

    /**
     * Collapses each run of consecutive backslashes to a single one and keeps every other
     * character; e.g. a\\\b becomes a\b. _bIsFirst records that the previous character was a
     * backslash already written.
     */
    public static String backslashReplace(String myStr) {
        StringBuilder _sResult = new StringBuilder();
        StringCharacterIterator _iterator = new StringCharacterIterator(myStr);
        char _character =  _iterator.current();
        boolean _bIsFirst = false;
        while (_character != CharacterIterator.DONE) {
            if (_character == '\\') {
                if (!_bIsFirst) {
                    _sResult.append(_character);
                    _bIsFirst = true;
                }
            }
            else {
                _bIsFirst = false;
                _sResult.append(_character);
            }
            _character = _iterator.next();
        }
        return _sResult.toString();
    }
}
