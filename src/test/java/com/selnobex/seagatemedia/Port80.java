package com.selnobex.seagatemedia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * The tests that need the drive stand-in on port 80 (the app dials it there) run in parallel JVMs: each holds
 * this machine-wide lock for its whole run, so one never finds the port taken or answering by another.
 */
public final class Port80 {
    private Port80() {
    }

    public static FileLock lock() throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), "nas-stand-in-port80.lock");
        return new RandomAccessFile(file, "rw").getChannel().lock();
    }
}
