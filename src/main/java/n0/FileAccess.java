package n0;

import java.io.File;

/**
 * The file system calls ThumbStreamOpener makes, kept apart so a caller can hand in its own.
 */
class FileAccess {
    boolean exists(File file) {
        return file.exists();
    }

    long length(File file) {
        return file.length();
    }

    File get(String path) {
        return new File(path);
    }
}
