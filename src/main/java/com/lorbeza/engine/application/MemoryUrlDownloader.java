/*
 * Keeps the bytes of one URL download in memory, in arrival order. The constructor starts the
 * download thread once the base class is set up, and the download thread appends each chunk
 * through onDataReceived while other threads may call getData or getDataSize at any time; all
 * three lock m_data, so a reader never sees a half-written chunk.
 */
package com.lorbeza.engine.application;

import java.io.ByteArrayOutputStream;

/**
 * Downloader that keeps the received bytes in memory. The download starts when it is built.
 */
public class MemoryUrlDownloader extends UrlDownloader
{
    private final ByteArrayOutputStream m_data = new ByteArrayOutputStream( );

    public MemoryUrlDownloader( String url, int timeoutMs, String httpMethod, String[] httpHeaders,
                                byte[] httpPostData )
        throws Exception
    {
        super( url, timeoutMs, httpMethod, httpHeaders, httpPostData );
        // Field initializers run between super and this call, so m_data already exists when the
        // thread can first deliver data.
        startThread( );
    }

    public byte[] getData( )
    {
        synchronized( m_data )
        {
            return m_data.toByteArray( );
        }
    }

    public int getDataSize( )
    {
        synchronized( m_data )
        {
            return m_data.size( );
        }
    }

    protected void onDataReceived( byte[] data, int size )
    {
        synchronized( m_data )
        {
            m_data.write( data, 0, size );
        }
    }

    /**
     * Nothing more to do at the end: the data is already in m_data.
     */
    protected void onCompletion( )
    {
    }
}
