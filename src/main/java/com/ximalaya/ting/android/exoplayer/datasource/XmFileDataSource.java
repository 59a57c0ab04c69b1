/*
 * Reads local files for ExoPlayer, replacing the first MediadataCrytoUtil.ENCRYPT_DATA_LENGTH
 * bytes of .x3m and .x2m files with a head decoded at open. open opens the file and, when it is
 * long enough, reads and decodes the head into decryptedHead. It then seeks to the requested
 * position and computes bytesRemaining. read serves positions below the head length from
 * decryptedHead, advancing the file pointer with skipBytes, and reads the file itself beyond that.
 * close releases the file and ends the transfer only if open had succeeded.
 */
package com.ximalaya.ting.android.exoplayer.datasource;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.player.MediadataCrytoUtil;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A data source for reading local files. The head of .x3m and .x2m files is decrypted when opened.
 */
public final class XmFileDataSource extends BaseDataSource {

    /**
     * Thrown when an {@link IOException} is encountered when reading a local file.
     */
    public static class FileDataSourceException extends IOException {

        public FileDataSourceException(IOException cause) {
            super(cause);
        }

        public FileDataSourceException(String detailMessage, IOException cause) {
            super(detailMessage, cause);
        }

    }

    private RandomAccessFile file;
    private Uri uri;
    private long bytesRemaining;
    private boolean opened;
    private long fileLength;
    /**
     * Null when the no-argument constructor is used; only the .x3m path passes it on.
     */
    private Context context;
    /**
     * Null for other files and for files shorter than the head; reset on every open.
     */
    private byte[] decryptedHead;

    public XmFileDataSource(Context context) {
        this();
        this.context = context;
    }

    /**
     * Constructs a new instance.
     */
    public XmFileDataSource() {
        super(/* isNetwork= */ false);
    }

    @Override
    public long open(DataSpec dataSpec) throws FileDataSourceException {
        try {
            Uri uri = dataSpec.uri;
            this.uri = uri;
            transferInitializing(dataSpec);
            file = openFile(uri);
            fileLength = file.length();
            String path = uri.getPath();
            boolean isX3m = path.endsWith(".x3m");
            decryptedHead = null;
            // Files shorter than the head length are read unchanged, even with these extensions.
            if (fileLength >= MediadataCrytoUtil.ENCRYPT_DATA_LENGTH && (isX3m || path.endsWith(".x2m"))) {
                byte[] head = new byte[MediadataCrytoUtil.ENCRYPT_DATA_LENGTH];
                // Reading the head moves the file pointer; the seek below restores the requested
                // position.
                file.readFully(head);
                if (isX3m) {
                    // .x3m heads go through EncryptUtil with the context, .x2m heads through
                    // MediadataCrytoUtil.
                    decryptedHead = EncryptUtil.getInstance(context).encryptBytes(context, head);
                } else {
                    decryptedHead = MediadataCrytoUtil.getInstance().decryptData(head);
                }
            }
            file.seek(dataSpec.position);
            // A length of -1 means "to the end": a 1000-byte file read from 200 gives 800. A
            // position past the end gives a negative count, and an empty file also fails with
            // EOFException.
            bytesRemaining = dataSpec.length == -1 ? fileLength - dataSpec.position : dataSpec.length;
            if (bytesRemaining < 0 || fileLength <= 0) {
                throw new EOFException();
            }
        } catch (IOException e) {
            // Every failure, EOFException included, is wrapped, and opened stays false.
            throw new FileDataSourceException(e);
        }

        opened = true;
        transferStarted(dataSpec);

        return bytesRemaining;
    }

    private static RandomAccessFile openFile(Uri uri) throws FileDataSourceException {
        try {
            return new RandomAccessFile(Assertions.checkNotNull(uri.getPath()), "r");
        } catch (FileNotFoundException e) {
            // The query or fragment hint is added only when one is present; otherwise the plain
            // cause is wrapped.
            if (!TextUtils.isEmpty(uri.getQuery()) || !TextUtils.isEmpty(uri.getFragment())) {
                throw new FileDataSourceException(String.format("uri has query and/or fragment, which are not supported. Did you call Uri.parse() on a string containing '?' or '#'? Use Uri.fromFile(new File(path)) to avoid this. path=%s,query=%s,fragment=%s", uri.getPath(), uri.getQuery(), uri.getFragment()), e);
            }
            throw new FileDataSourceException(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws FileDataSourceException {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        } else {
            // The position is the file pointer, which advances with every read and skip. For
            // example, a pointer at 10 gives position 10.
            long position;
            try {
                position = Util.castNonNull(file).getFilePointer();
            } catch (IOException e) {
                throw new FileDataSourceException(e);
            }
            int bytesRead = 0;
            // Only the part of the request that lies inside the head is served from it. With head
            // length L, a pointer at L-24 and readLength 100, this read copies 24 decoded bytes
            // and skips 24 file bytes; the next read then goes to the file.
            if (decryptedHead != null && position < MediadataCrytoUtil.ENCRYPT_DATA_LENGTH) {
                bytesRead = (int) Math.min(MediadataCrytoUtil.ENCRYPT_DATA_LENGTH - position, readLength);
                System.arraycopy(decryptedHead, (int) position, buffer, offset, bytesRead);
                try {
                    //only skip
                    file.skipBytes(bytesRead);
                } catch (IOException e) {
                    throw new FileDataSourceException(e);
                }
            } else {
                try {
                    int bytesToRead = (int) Math.min(bytesRemaining, readLength);
                    bytesRead = Util.castNonNull(file).read(buffer, offset, bytesToRead);
                } catch (IOException e) {
                    throw new FileDataSourceException(e);
                }
            }

            // A -1 from the file is returned unchanged as end of input and leaves the counters
            // alone.
            if (bytesRead > 0) {
                bytesRemaining -= bytesRead;
                bytesTransferred(bytesRead);
            }

            return bytesRead;
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws FileDataSourceException {
        // The file field is cleared in finally even if closing throws, and transferEnded runs only
        // after a successful open.
        uri = null;
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        } finally {
            file = null;
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }
}
