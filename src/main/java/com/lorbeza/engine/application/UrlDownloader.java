/*
 * Downloads one URL on a dedicated thread and streams the body to a subclass through
 * onDataReceived, then onCompletion. It records a final state, the HTTP response code and the
 * first Set-Cookie value, and other threads poll these. A subclass passes the request settings to
 * the constructor and must call startThread. threadProc then configures the connection and runs
 * connect, stream opening and each read as tasks on a single-thread executor, so
 * callWithAbortCheck can enforce the per-step timeout and notice cancel's abort flag every 50 ms.
 * The volatile fields are the state shared with callers of cancel and the getters, and cleanup
 * runs after onCompletion in a finally block.
 */
package com.lorbeza.engine.application;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class UrlDownloader
{
    /**
     * Values returned by getState: m_state only ever holds DONE through IOERROR, while RUNNING is
     * reported only because the thread is alive.
     */
    public static final int STATE_RUNNING = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_CANCELLED = 2;
    public static final int STATE_TIMEDOUT = 3;
    public static final int STATE_SOCKETERROR = 4;
    public static final int STATE_IOERROR = 5;
    
    /**
     * Polling slice in nanoseconds: 50 * 1,000,000 = 50,000,000 ns, or 50 ms, the longest the
     * download thread waits on a task before rechecking the abort flag and timeout.
     */
    private static final long ABORT_CHECK_DELAY = 50 * 1000000;

    private Thread m_thread;
    private String m_url;
    private int m_timeout;
    private String m_httpMethod;
    /**
     * Flat name/value pairs: element i is a header name and i + 1 its value, so the array needs an
     * even length.
     */
    private String[] m_httpHeaders;
    private byte[] m_httpPostData;
    /**
     * Set by cancel and polled by the download thread between slices and reads; volatile so the
     * write is seen across threads.
     */
    private volatile boolean m_abort;
    private volatile int m_responseCode;
    private volatile String m_responseCookie;
    /**
     * Written only by the download thread; callers read it through getState once that thread has
     * ended.
     */
    private volatile int m_state;

    /**
     * Only stores the settings, and nothing is sent until a subclass calls startThread. timeoutMs
     * applies separately to connect, to reads and to each executor step, and 0 disables all of
     * them.
     */
    public UrlDownloader( String url, int timeoutMs, String httpMethod, String[] httpHeaders,
                          byte[] httpPostData )
        throws Exception
    {
        m_url = url;
        m_timeout = timeoutMs;
        m_httpMethod = httpMethod;
        m_httpHeaders = httpHeaders;
        m_httpPostData = httpPostData;
    }

    /**
     * Must be called by the subclass before getState can report anything but STATE_SOCKETERROR;
     * the thread name carries the URL.
     */
    protected final void startThread( )
    {
        m_thread = new Thread( new Runnable( )
        {
            public void run( )
            {
                threadProc( );
            }
        } );
        m_thread.setName( String.format( "Url Download Thread: %s", m_url ) );
        m_thread.start( );
    }

    /**
     * Sets the abort flag and waits for the download thread, and a second call returns at once. A
     * negative timeoutMs falls back to the constructor timeout, and a resulting 0 waits with no
     * limit. If the thread outlives the limit it is interrupted, which makes a pending future.get
     * throw InterruptedException so threadProc records STATE_CANCELLED.
     */
    public final void cancel( int timeoutMs )
        throws Exception
    {
        if( m_abort )
            return;

        m_abort = true;

        if( m_thread != null )
        {
            if( timeoutMs < 0 )
                timeoutMs = m_timeout;
            
            if( timeoutMs > 0 )
            {
                long startTime = System.currentTimeMillis( );
                // After join returns, the thread has either ended or the limit has been reached;
                // the loop settles which, spinning until the elapsed time exceeds timeoutMs before
                // interrupting.
                m_thread.join( timeoutMs );
                
                boolean stopped = false;
                while( !stopped )
                {
                    if( !m_thread.isAlive( ) )
                        stopped = true;
                    else if( ( System.currentTimeMillis( ) - startTime ) > timeoutMs )
                    {
                        m_thread.interrupt( );
                        stopped = true;
                    }
                }
                
            }
            else
                m_thread.join( );
        }
    }

    public abstract byte[] getData( );
    public abstract int getDataSize( );

    /**
     * STATE_SOCKETERROR before startThread, STATE_RUNNING while the thread lives (including while
     * onCompletion runs), and the recorded m_state afterwards.
     */
    public final int getState( )
    {
        if( m_thread == null )
            return STATE_SOCKETERROR;
        else if( m_thread.isAlive( ) )
            return STATE_RUNNING;
        else
            return m_state;
    }

    public final int getResponseCode( )
    {
        return m_responseCode;
    }

    public final String getResponseCookie( )
    {
        return m_responseCookie;
    }

    //
    // Internal
    //
    protected final void threadProc( )
    {
        // Body of the download thread: setup, then three abort-checked steps (connect, open
        // stream, read loop). Each failure path picks one state, and every path ends in the
        // finally block.
        URL url;
        URLConnection connection = null;
        ExecutorService executor = null;
        InputStream stream = null;
        boolean error = false;

        CleanupCb cleanupCb = null;
        
        try
        {
            //
            // Configure connection
            //
            m_responseCode = -1;
            // Preset so that any exception before a later state is chosen leaves
            // STATE_SOCKETERROR, for example a malformed URL, an odd-length header array or a
            // failed POST write.
            m_state = STATE_SOCKETERROR;
            
            url = new URL( m_url );
            // Wrapped by Firebase Performance Monitoring so the request is recorded; the cast is
            // needed because instrument returns Object.
            connection = (URLConnection)FirebasePerfUrlConnection.instrument( url.openConnection( ) );
            connection.setConnectTimeout( m_timeout );
            connection.setReadTimeout( m_timeout );
            // Caching is turned off for this and later connections, so each download goes to the
            // server.
            connection.setUseCaches( false );
            connection.setDefaultUseCaches( false );

            if( connection instanceof HttpURLConnection )
            {
                HttpURLConnection httpConnection = (HttpURLConnection)connection;
                if( m_httpMethod != null )
                    httpConnection.setRequestMethod( m_httpMethod );
                if( m_httpHeaders != null )
                {
                    // Headers are applied in pairs; with {"Accept", "text/plain"} the loop runs
                    // once with i = 0 and sets Accept to text/plain.
                    for( int i = 0; i < m_httpHeaders.length; i += 2 )
                        httpConnection.setRequestProperty( m_httpHeaders[ i ], m_httpHeaders[ i + 1 ] );
                }
                if( m_httpPostData != null )
                {
                    // Writing the body sends the request here on the download thread, outside the
                    // abort-checked executor steps.
                    httpConnection.setDoOutput( true );
                    OutputStream outputStream = httpConnection.getOutputStream( );
                    outputStream.write( m_httpPostData );
                    outputStream.flush( );
                    outputStream.close( );
                }

                // Waits for the response headers on the download thread without the 50 ms abort
                // polling, although the connection's own timeouts apply.
                m_responseCode = httpConnection.getResponseCode( );

                List<String> cookies = httpConnection.getHeaderFields( ).get( "Set-Cookie" );
                // Only the first Set-Cookie value is kept; without one the cookie is an empty
                // string.
                m_responseCookie = cookies != null ? cookies.get( 0 ) : "";
            }
            
            //
            // Connect and read on a separate executor thread so that each step
            // can be timed out or aborted
            //
            executor = Executors.newSingleThreadExecutor( );

            ConnectCb connectCb = new ConnectCb( connection );
            //
            // Use our custom method so that socket timeouts are reported as TimeoutException
            //
            try
            {
                callWithAbortCheckOnSocket( executor, connectCb );
            }
            catch( TimeoutException e )
            {
                // A timed-out or aborted step ends the download, and the return still passes
                // through finally, so onCompletion and cleanup run.
                m_state = STATE_TIMEDOUT;
                error = true;
                return;
            }
            catch( InterruptedException e )
            {
                m_state = STATE_CANCELLED;
                error = true;
                return;
            }

            OpenStreamCb openCb = new OpenStreamCb( connection );
            try
            {
                stream = callWithAbortCheckOnSocket( executor, openCb );
            }
            catch( TimeoutException e )
            {
                m_state = STATE_TIMEDOUT;
                error = true;
                return;
            }
            catch( InterruptedException e )
            {
                m_state = STATE_CANCELLED;
                error = true;
                return;
            }
            
            //
            // Start reading in the stream
            //
            ReadCb readCb = new ReadCb( stream );
            
            // Each pass checks the abort flag, reads up to 64 KiB through the executor and hands
            // the bytes to the subclass. End of stream (-1) ends the loop without error.
            for( ;; )
            {
                // Checked before each read, so a cancel between reads takes effect even when the
                // next read would return at once.
                if( m_abort )
                {
                    m_state = STATE_CANCELLED;
                    error = true;
                    break;
                }

                int numBytes = 0;
                try
                {
                    numBytes = callWithAbortCheckOnSocket( executor, readCb );
                }
                catch( TimeoutException e )
                {
                    m_state = STATE_TIMEDOUT;
                    error = true;
                    break;
                }
                catch( InterruptedException e )
                {
                    m_state = STATE_CANCELLED;
                    error = true;
                    break;
                }
                
                if( numBytes == -1 )
                    break;

                try
                {
                    // readCb.buffer is overwritten by the next read, so onDataReceived must copy
                    // any bytes it keeps.
                    onDataReceived( readCb.buffer, numBytes );
                }
                catch( Exception e )
                {
                    // A subclass failure is recorded as STATE_IOERROR, apart from the network
                    // failure states.
                    m_state = STATE_IOERROR;
                    error = true;
                    break;
                }
            }

            // error stays false only when the loop ended at end of stream.
            if( !error )
                m_state = STATE_DONE;
        }
        catch( Exception e )
        {
            // Reached by exceptions from connection setup, and by ExecutionException from a step
            // whose task failed with anything but a socket timeout.
            m_state = STATE_SOCKETERROR;
        }
        finally
        {
        	//
        	// Run completion callback
        	//
            try
            {
            	// onCompletion runs while the thread is still alive, so getState reports
            	// STATE_RUNNING during it; its exceptions are dropped so cleanup still runs.
            	onCompletion( );
            }
            catch( Exception e2 )
            {
            }
        	
            //
            // Run cleanup callback
            //
            cleanupCb = new CleanupCb( connection, stream, executor );
            // After a full download no task is pending, so cleanup runs inline. Otherwise it is
            // queued on the single-thread executor behind any cancelled task that may still be
            // blocked, so the stream and connection close only after that task returns.
            if( m_state == STATE_DONE )
            {
                //
                // Run in current thread
                //
                cleanupCb.run( );
            }
            else
            {
                if( executor == null )
                {
                    //
                    // No executor have been created, create one here
                    //
                    executor = Executors.newSingleThreadExecutor( );
                    // setExecutor makes cleanup shut down this executor too, since it was created
                    // only to run cleanup.
                    cleanupCb.setExecutor( executor );
                }

                executor.execute( cleanupCb );
            }
        }
    }

    protected abstract void onDataReceived( byte[] data, int size )
        throws Exception;

    protected abstract void onCompletion( )
        throws Exception;

    /**
     * Submits the task and waits in slices of at most ABORT_CHECK_DELAY, checking the timeout
     * before each slice and the abort flag after it. The timeout counts per call from submission.
     * With m_timeout 120 ms the waits are 50, 50 and 20 ms; then duration is at least 120 ms, the
     * future is cancelled with interruption and TimeoutException is thrown. A task failure arrives
     * as ExecutionException, and an interrupt of the waiting thread as InterruptedException.
     */
    private final <T> T callWithAbortCheck( ExecutorService executor, Callable<T> callable )
        throws TimeoutException, InterruptedException, ExecutionException
    {
        long nanoTimeout = m_timeout * 1000000L;
        boolean checkTimeout = m_timeout != 0;
        long startTime = (checkTimeout) ? System.nanoTime( ) : 0;
        Future<T> future = executor.submit( callable );
        
        for( ;; )
        {
            long loopTimeout = ABORT_CHECK_DELAY;
            if( checkTimeout )
            {
                long duration = System.nanoTime( ) - startTime;
                if( duration >= nanoTimeout )
                {
                    future.cancel( true );
                    throw new TimeoutException( );
                }

                loopTimeout = Math.min( nanoTimeout - duration, ABORT_CHECK_DELAY );
            }
            
            T result = null;
            boolean done = true;
            try
            {
                // A ready result is returned even if the abort flag is already set, because abort
                // is only checked after a slice runs out.
                result = future.get( loopTimeout, TimeUnit.NANOSECONDS );
            }
            catch( TimeoutException e )
            {
                done = false;
            }

            if( done )
                return result;

            if( m_abort )
            {
                future.cancel( true );
                throw new InterruptedException( );
            }
        }
    }

    //
    // Same as callWithAbortCheck, but a SocketTimeoutException raised by the task
    // is rethrown as a TimeoutException.
    //
    private final <T> T callWithAbortCheckOnSocket( ExecutorService executor, Callable<T> callable )
            throws TimeoutException, InterruptedException, ExecutionException
    {
        try
        {
            return callWithAbortCheck(executor, callable);
        }
        catch( ExecutionException e )
        {
            Throwable cause = e.getCause();
            // Only the direct cause is checked; any other failure is rethrown unchanged, and
            // threadProc records it as STATE_SOCKETERROR.
            if( cause != null && cause instanceof SocketTimeoutException)
            {
                TimeoutException eTimeout = new TimeoutException();
                eTimeout.initCause(cause);
                throw eTimeout;
            }
            
            throw e;
        }
    }

    /**
     * Opens the connection on the executor. For HTTP, getResponseCode in threadProc has already
     * connected it, and URLConnection ignores connect on an open connection.
     */
    private static class ConnectCb implements Callable<Object>
    {
        private final URLConnection m_connection;
        
        public ConnectCb( URLConnection connection )
        {
            m_connection = connection;
        }
        
        public Object call( )
            throws Exception
        {
            m_connection.connect( );

            return null;
        }
    }
    
    private static class OpenStreamCb implements Callable<InputStream>
    {
        private final URLConnection m_connection;
        
        public OpenStreamCb( URLConnection connection )
        {
            m_connection = connection;
        }
        
        public InputStream call( )
            throws Exception
        {
            // For status 400 and above the body is read from the error stream, so error responses
            // still reach onDataReceived. An error answer with no body has no error stream and is
            // read as empty.
            if( m_connection instanceof HttpURLConnection )
            {
                HttpURLConnection httpConnection = (HttpURLConnection)m_connection;
                int responseCode = httpConnection.getResponseCode( );
                if( responseCode >= 400 )
                {
                    InputStream errorStream = httpConnection.getErrorStream( );
                    return errorStream != null ? errorStream : new ByteArrayInputStream( new byte[ 0 ] );
                }
            }

            // Non-HTTP connections and statuses below 400 read the normal response body.
            return m_connection.getInputStream( );
        }
    }

    /**
     * Reads into one 64 KiB (65,536-byte) buffer that is allocated once and reused by every call;
     * call returns the byte count, or -1 at end of stream.
     */
    private static class ReadCb implements Callable<Integer>
    {
        public final byte[] buffer;
        private final InputStream stream;
        
        public ReadCb( InputStream stream )
        {
            this.buffer = new byte[ 65536 ];
            this.stream = stream;
        }
        
        public Integer call( )
            throws Exception
        {
            return stream.read( buffer );
        }
    }
    
    /**
     * Releases whatever threadProc managed to create. Each resource is null-checked because setup
     * can fail before the stream, connection or executor exists, and close errors are ignored. The
     * executor is shut down last, so when cleanup runs on it, the worker ends after this task.
     */
    private static class CleanupCb implements Runnable
    {
        private final URLConnection m_cleanupConnection;
        private final InputStream m_cleanupStream;
        private ExecutorService m_cleanupExecutor;

        public CleanupCb( URLConnection connection, InputStream stream, ExecutorService executor )
        {
            m_cleanupConnection = connection;
            m_cleanupStream = stream;
            m_cleanupExecutor = executor;
        }

        public void setExecutor( ExecutorService executor )
        {
            m_cleanupExecutor = executor;
        }
        
        public void run( )
        {
            if( m_cleanupStream != null )
            {
                try
                {
                    m_cleanupStream.close( );
                }
                catch( IOException e )
                {
                }
            }
            
            if( m_cleanupConnection != null )
            {
                if( m_cleanupConnection instanceof HttpURLConnection )
                    ((HttpURLConnection)m_cleanupConnection).disconnect( );
            }

            if( m_cleanupExecutor != null )
                m_cleanupExecutor.shutdown( );
        }
    }
}
