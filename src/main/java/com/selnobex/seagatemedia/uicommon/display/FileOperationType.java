package com.selnobex.seagatemedia.uicommon.display;

/**
 * Type of FileOperation event.
 */
public enum FileOperationType {

    /* File or folder is renamed. */
    RENAME_FILE(0),

    /* New folder is created. */
    NEW_FOLDER(1);

    private final int code;

    FileOperationType(int code) {
        this.code = code;
    }

    /**
     * Get file operation type from code.
     *
     * @param code the file operation type code
     * @return the file operation type
     */
    public static FileOperationType fromCode(int code) {
        // Codes are written twice, here and in the constants. A new or renumbered constant
        // therefore needs a matching case here. Unknown codes return null.
        switch (code) {
            case 0:
                return RENAME_FILE;
            case 1:
                return NEW_FOLDER;
            default:
                return null;
        }
    }

    /**
     * Get code of file operation type.
     *
     * @return the code of file operation type.
     */
    public int getCode() {
        return this.code;
    }
}
