/*
 * Builds a version string for the file a subclass picks for a rule, from its last-modified time
 * and size, so a change to either gives a new value. A missing file raises FileNotFoundException,
 * which is rethrown unchecked.
 */
package io.bidmachine.analytics.internal.w;

import io.bidmachine.analytics.ReaderConfig;

import java.io.File;
import java.io.FileNotFoundException;

import kotlin.coroutines.Continuation;

public abstract class FileVersionProvider extends io.bidmachine.analytics.internal.r.a_2 {
    public abstract File getFile(ReaderConfig.Rule rule);

    @Override // io.bidmachine.analytics.internal.r.a_2
    public Object a(ReaderConfig.Rule rule, Continuation continuation) {
        try {
            File file = getFile(rule);
            if (file.exists()) {
                // A file last modified at 1000 with length 2048 yields "1000_2048".
                return file.lastModified() + "_" + file.length();
            }
            throw new FileNotFoundException();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
