/*
 * Finds the running process's name, through the framework on API 28 and later and otherwise from
 * the kernel's per-process command line.
 */
package monitor;

import android.app.Application;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;

public abstract class Env {
    /**
     * The current process's name; before Android 9 it is read from /proc/self/cmdline.
     */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = 0;
            int read;
            // Reading stops at the first zero byte, which ends the name in cmdline, at end of
            // stream, or after 256 bytes, so longer names are cut short.
            while (length < buffer.length && (read = in.read()) > 0) {
                buffer[length++] = (byte) read;
            }
            return new String(buffer, 0, length);
        } catch (IOException e) {
            // An unreadable file gives an empty name instead of an exception.
            return "";
        }
    }
}
