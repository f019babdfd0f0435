/*
 * Reads a gzip stream made of several concatenated members as one continuous uncompressed stream.
 * When a member ends, the unread bytes after its trailer are pushed back into the shared
 * PushbackInputStream, and a new instance on that same source parses the next member's header.
 * Each new member registers itself as the first instance's next, and that first instance forwards
 * reads to the newest member.
 */
package com.zaldeto.baselib.utils.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

public class MultiMemberGzipInputStream extends GZIPInputStream{
    private MultiMemberGzipInputStream root;
    private MultiMemberGzipInputStream next;
    private boolean eos;
    private int bufferSize;

    public MultiMemberGzipInputStream(InputStream compressInputStream,
                                      int bufferSize) throws IOException
    {
        // The pushback buffer matches the inflater's input buffer size, so any leftover bytes read
        // past a member fit when they are pushed back.
        super(new PushbackInputStream(compressInputStream, bufferSize),
                bufferSize);
        this.bufferSize = bufferSize;
    }

    public MultiMemberGzipInputStream(InputStream compressInputStream)
            throws IOException
    {
        // 1024 bytes of pushback exceed GZIPInputStream's default 512-byte input buffer, so
        // leftovers fit here too.
        super(new PushbackInputStream(compressInputStream, 1024));
        this.bufferSize = -1;
    }

    private MultiMemberGzipInputStream(MultiMemberGzipInputStream parent)
            throws IOException
    {
        super(parent.in);
        this.bufferSize = -1;
        this.root = ((parent.root != null) ? parent.root : parent);
        this.root.next = this;
    }

    private MultiMemberGzipInputStream(MultiMemberGzipInputStream parent,
                                       int bufferSize) throws IOException
    {
        super(parent.in, bufferSize);
        this.bufferSize = bufferSize;
        this.root = ((parent.root != null) ? parent.root : parent);
        this.root.next = this;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        int read = -1;
        if (this.eos) {
            return read;
        }
        if (this.next != null) {
            read = this.next.read(buffer, offset, length);
        } else {
            read = super.read(buffer, offset, length);

            if (read == -1) {
                // The inflater's unconsumed bytes include the member's 8-byte trailer (CRC-32 and
                // size), and whatever follows is the next member. Example: len 512 and 20
                // remaining leave 12 bytes, buf[500..512), which are pushed back.
                int remaining = this.inf.getRemaining() - 8;
                if (remaining > 0) {
                    ((PushbackInputStream)this.in).unread(this.buf, this.len - remaining, remaining);
                }
                else {
                    // If nothing was left over, one byte is probed: end of input finishes the
                    // whole stream, otherwise the byte is pushed back for the next header.
                    byte[] head = new byte[1];
                    if (this.in.read(head, 0, 1) == -1) {
                        this.eos = true;
                        return read;
                    }
                    ((PushbackInputStream)this.in).unread(head, 0, 1);
                }

                MultiMemberGzipInputStream next = (this.bufferSize == -1) ? new MultiMemberGzipInputStream(
                        this) : new MultiMemberGzipInputStream(
                        this, bufferSize);
                read = next.read(buffer, offset, length);
            }
        }
        return read;
    }
}
