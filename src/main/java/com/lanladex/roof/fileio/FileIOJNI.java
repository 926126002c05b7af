/*
 * Exposes file-system operations to Java by forwarding each public operation to a native method
 * named after it, so the real work happens in the loaded native code and the class keeps no fields
 * of its own. Every operation comes in two forms. The blocking form returns the native result
 * directly, and the Async form takes a request id and an IAsyncCallback and returns the native int
 * instead. Paths and URIs travel as plain strings, while listing and file content go through int
 * handles: enumerateChildren and open return them, and the listing and file methods take them
 * back. The constructor loads the native libraries everywhere except Android, and the base-class
 * hooks init and disposeNative are implemented natively.
 */
package com.lanladex.roof.fileio;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * The capability identifier is a fixed string literal, so renaming or moving the class leaves it
 * unchanged.
 */
@Capability("com.lacie.system.fileio.v0")
public class FileIOJNI extends AbstractInterface {
    /**
     * On Android no library is loaded here, so the natives must already be linked by other means
     * before first use; calling a native method with no linked implementation throws
     * UnsatisfiedLinkError.
     */
    public FileIOJNI() {
        // Elsewhere the three libraries load in the listed order. If one throws
        // UnsatisfiedLinkError, the later ones are not attempted and the error leaves the
        // constructor, so no instance is created. Building more instances is harmless, since
        // loadLibrary ignores a name it has already loaded through the same class loader.
        if (!ESystem.guess().equals(ESystem.ANDROID)) {
            // Native libraries are only loaded here when not running on Android
            System.loadLibrary("CommonRoofLibLib");
            System.loadLibrary("ClientRoofLibLib");
            System.loadLibrary("RoofLibJNI");
        }
    }

    /**
     * Each blocking wrapper returns the native result as is, with no null check, conversion or
     * exception handling, so whatever the native side returns or throws reaches the caller
     * unchanged.
     */
    public String getURI(String path) { return getURI_native(path); }
    /**
     * Each Async wrapper forwards rid and the listener untouched. The native side receives the
     * listener as Object, so the callback's type argument, here String, is checked only at compile
     * time in this wrapper. The returned int is the native method's return value, not a value of
     * the listener's type.
     */
    public int getURIAsync(int rid, IAsyncCallback<String> listener, String path) { return getURI_nativeAsync(rid, listener, path); }

    public String resolveURI(String uri) { return resolveURI_native(uri); }
    public int resolveURIAsync(int rid, IAsyncCallback<String> listener, String uri) { return resolveURI_nativeAsync(rid, listener, uri); }

    public String getName(String path) { return getName_native(path); }
    public int getNameAsync(int rid, IAsyncCallback<String> listener, String path) { return getName_nativeAsync(rid, listener, path); }

    public FileAttributes getAttributes(String path) { return getAttributes_native(path); }
    public int getAttributesAsync(int rid, IAsyncCallback<FileAttributes> listener, String path) { return getAttributes_nativeAsync(rid, listener, path); }

    public int getChildrenCount(String path) { return getChildrenCount_native(path); }
    public int getChildrenCountAsync(int rid, IAsyncCallback<Integer> listener, String path) { return getChildrenCount_nativeAsync(rid, listener, path); }

    public boolean exists(String path) { return exists_native(path); }
    public int existsAsync(int rid, IAsyncCallback<Boolean> listener, String path) { return exists_nativeAsync(rid, listener, path); }

    /**
     * Unlike the other path queries this returns an int rather than data; the following pairs take
     * an int enumHandle together with a count, and closeEnumeration takes the same kind of int.
     */
    public int enumerateChildren(String path) { return enumerateChildren_native(path); }
    public int enumerateChildrenAsync(int rid, IAsyncCallback<Integer> listener, String path) { return enumerateChildren_nativeAsync(rid, listener, path); }

    /**
     * getNextChildren and getNextChildrenWithAttributes take identical arguments and differ only
     * in element type: String entries versus FileAttributes entries.
     */
    public List<String> getNextChildren(int enumHandle, int count) { return getNextChildren_native(enumHandle, count); }
    public int getNextChildrenAsync(int rid, IAsyncCallback<List<String>> listener, int enumHandle, int count) { return getNextChildren_nativeAsync(rid, listener, enumHandle, count); }

    public List<FileAttributes> getNextChildrenWithAttributes(int enumHandle, int count) { return getNextChildrenWithAttributes_native(enumHandle, count); }
    public int getNextChildrenWithAttributesAsync(int rid, IAsyncCallback<List<FileAttributes>> listener, int enumHandle, int count) { return getNextChildrenWithAttributes_nativeAsync(rid, listener, enumHandle, count); }

    public void closeEnumeration(int enumHandle) { closeEnumeration_native(enumHandle); }
    public int closeEnumerationAsync(int rid, IAsyncCallback<Void> listener, int enumHandle) { return closeEnumeration_nativeAsync(rid, listener, enumHandle); }

    public String getParent(String path) { return getParent_native(path); }
    public int getParentAsync(int rid, IAsyncCallback<String> listener, String path) { return getParent_nativeAsync(rid, listener, path); }

    public String findChild(String path, String name) { return findChild_native(path, name); }
    public int findChildAsync(int rid, IAsyncCallback<String> listener, String path, String name) { return findChild_nativeAsync(rid, listener, path, name); }

    /**
     * getPath returns a List<String> and resolvePath takes a List<String> alongside a base string,
     * so a list from the first has the shape the second accepts.
     */
    public List<String> getPath(String path) { return getPath_native(path); }
    public int getPathAsync(int rid, IAsyncCallback<List<String>> listener, String path) { return getPath_nativeAsync(rid, listener, path); }

    public String resolvePath(String base, List<String> path) { return resolvePath_native(base, path); }
    public int resolvePathAsync(int rid, IAsyncCallback<String> listener, String base, List<String> path) { return resolvePath_nativeAsync(rid, listener, base, path); }

    public String createFolder(String path, String name) { return createFolder_native(path, name); }
    public int createFolderAsync(int rid, IAsyncCallback<String> listener, String path, String name) { return createFolder_nativeAsync(rid, listener, path, name); }

    public String createFile(String path, String name) { return createFile_native(path, name); }
    public int createFileAsync(int rid, IAsyncCallback<String> listener, String path, String name) { return createFile_nativeAsync(rid, listener, path, name); }

    /**
     * overwrite is a String, not a boolean, and is forwarded verbatim; dest arrives at the native
     * side as the parameter named destinationParentURI.
     */
    public String move(String path, String dest, String overwrite) { return move_native(path, dest, overwrite); }
    public int moveAsync(int rid, IAsyncCallback<String> listener, String path, String dest, String overwrite) { return move_nativeAsync(rid, listener, path, dest, overwrite); }

    /**
     * Operations with no result still have Async forms that return the native int; their listeners
     * are typed Void, so any value handed to such a callback can only be null.
     */
    public void deleteItem(String path) { deleteItem_native(path); }
    public int deleteItemAsync(int rid, IAsyncCallback<Void> listener, String path) { return deleteItem_nativeAsync(rid, listener, path); }

    public void deleteAll(String path) { deleteAll_native(path); }
    public int deleteAllAsync(int rid, IAsyncCallback<Void> listener, String path) { return deleteAll_nativeAsync(rid, listener, path); }

    /**
     * mode is passed as the ModeOpen constant itself, not its getCode value, so any translation to
     * a number happens on the native side.
     */
    public int open(String uri, ModeOpen mode) { return open_native(uri, mode); }
    public int openAsync(int rid, IAsyncCallback<Integer> listener, String uri, ModeOpen mode) { return open_nativeAsync(rid, listener, uri, mode); }

    public long getContentSize(int fileHandle) { return getContentSize_native(fileHandle); }
    public int getContentSizeAsync(int rid, IAsyncCallback<Long> listener, int fileHandle) { return getContentSize_nativeAsync(rid, listener, fileHandle); }

    /**
     * Arguments are forwarded by position: offset fills the native parameter named importance, pos
     * fills fromOffset and length fills toOffset, so keep the positions aligned when changing
     * either signature. The caller supplies a ByteBuffer and receives a ByteBuffer back from
     * native code.
     */
    public ByteBuffer read(int fileHandle, long offset, int pos, int length, ByteBuffer buffer) { return read_native(fileHandle, offset, pos, length, buffer); }
    public int readAsync(int rid, IAsyncCallback<ByteBuffer> listener, int fileHandle, long offset, int pos, int length, ByteBuffer buffer) { return read_nativeAsync(rid, listener, fileHandle, offset, pos, length, buffer); }

    /**
     * The same positional mapping holds here: offset becomes the native importance parameter, and
     * datas is forwarded as is.
     */
    public void write(int fileHandle, long offset, ByteBuffer datas) { write_native(fileHandle, offset, datas); }
    public int writeAsync(int rid, IAsyncCallback<Void> listener, int fileHandle, long offset, ByteBuffer datas) { return write_nativeAsync(rid, listener, fileHandle, offset, datas); }

    public void truncate(int fileHandle, long size) { truncate_native(fileHandle, size); }
    public int truncateAsync(int rid, IAsyncCallback<Void> listener, int fileHandle, long size) { return truncate_nativeAsync(rid, listener, fileHandle, size); }

    public void flush(int fileHandle) { flush_native(fileHandle); }
    public int flushAsync(int rid, IAsyncCallback<Void> listener, int fileHandle) { return flush_nativeAsync(rid, listener, fileHandle); }

    public void close(int fileHandle) { close_native(fileHandle); }
    public int closeAsync(int rid, IAsyncCallback<Void> listener, int fileHandle) { return close_nativeAsync(rid, listener, fileHandle); }

    public WriteStatus getStatus(int fileHandle) { return getStatus_native(fileHandle); }
    public int getStatusAsync(int rid, IAsyncCallback<WriteStatus> listener, int fileHandle) { return getStatus_nativeAsync(rid, listener, fileHandle); }

    /**
     * timeout reaches the native side as the parameter named checkpoint.
     */
    public void waitForSynchronized(int fileHandle, int timeout) { waitForSynchronized_native(fileHandle, timeout); }
    public int waitForSynchronizedAsync(int rid, IAsyncCallback<Void> listener, int fileHandle, int timeout) { return waitForSynchronized_nativeAsync(rid, listener, fileHandle, timeout); }

    /**
     * completeSync is an int rather than a boolean, and unlike close this returns a boolean from
     * native code.
     */
    public boolean destroy(int fileHandle, int completeSync) { return destroy_native(fileHandle, completeSync); }
    public int destroyAsync(int rid, IAsyncCallback<Boolean> listener, int fileHandle, int completeSync) { return destroy_nativeAsync(rid, listener, fileHandle, completeSync); }

    /**
     * closeAllFiles takes neither a handle nor a path, only the instance it is called on.
     */
    public void closeAllFiles() { closeAllFiles_native(); }
    public int closeAllFilesAsync(int rid, IAsyncCallback<Void> listener) { return closeAllFiles_nativeAsync(rid, listener); }

    public void setLastMofificationDate(String uri, long lastModificationDate) { setLastMofificationDate_native(uri, lastModificationDate); }
    public int setLastMofificationDateAsync(int rid, IAsyncCallback<Void> listener, String uri, long lastModificationDate) { return setLastMofificationDate_nativeAsync(rid, listener, uri, lastModificationDate); }

    /**
     * The base-class hook init is implemented natively and takes a long pointer value; no method
     * in this class calls it.
     */
    @Override
    protected native void init(long nativePtr);
    /**
     * These declarations are the JNI entry points. Being protected, they are reachable from
     * subclasses and the package without going through the public wrappers, and each Async variant
     * declares its listener as Object.
     */
    protected native void closeAllFiles_native();
    protected native int closeAllFiles_nativeAsync(int rid, Object listener);
    /**
     * Only disposeNative is synchronized. Concurrent disposeNative calls on one instance run one
     * at a time, but no other method here takes that lock, so a dispose can run alongside an
     * ordinary call from another thread.
     */
    @Override
    public synchronized native void disposeNative();
    protected native void closeEnumeration_native(int enumHandle);
    protected native int closeEnumeration_nativeAsync(int rid, Object listener, int enumHandle);
    protected native void close_native(int fileHandle);
    protected native int close_nativeAsync(int rid, Object listener, int fileHandle);
    protected native String createFile_native(String uri, String name);
    protected native int createFile_nativeAsync(int rid, Object listener, String uri, String name);
    protected native String createFolder_native(String uri, String name);
    protected native int createFolder_nativeAsync(int rid, Object listener, String uri, String name);
    protected native void deleteAll_native(String uri);
    protected native int deleteAll_nativeAsync(int rid, Object listener, String uri);
    protected native void deleteItem_native(String uri);
    protected native int deleteItem_nativeAsync(int rid, Object listener, String uri);
    protected native boolean destroy_native(int fileHandle, int completeSync);
    protected native int destroy_nativeAsync(int rid, Object listener, int fileHandle, int completeSync);
    protected native int enumerateChildren_native(String uri);
    protected native int enumerateChildren_nativeAsync(int rid, Object listener, String uri);
    protected native boolean exists_native(String uri);
    protected native int exists_nativeAsync(int rid, Object listener, String uri);
    protected native String findChild_native(String uri, String childName);
    protected native int findChild_nativeAsync(int rid, Object listener, String uri, String childName);
    protected native void flush_native(int fileHandle);
    protected native int flush_nativeAsync(int rid, Object listener, int fileHandle);
    protected native FileAttributes getAttributes_native(String uri);
    protected native int getAttributes_nativeAsync(int rid, Object listener, String uri);
    protected native int getChildrenCount_native(String uri);
    protected native int getChildrenCount_nativeAsync(int rid, Object listener, String uri);
    protected native long getContentSize_native(int fileHandle);
    protected native int getContentSize_nativeAsync(int rid, Object listener, int fileHandle);
    protected native String getName_native(String uri);
    protected native int getName_nativeAsync(int rid, Object listener, String uri);
    protected native List<FileAttributes> getNextChildrenWithAttributes_native(int enumHandle, int count);
    protected native int getNextChildrenWithAttributes_nativeAsync(int rid, Object listener, int enumHandle, int count);
    protected native List<String> getNextChildren_native(int enumHandle, int count);
    protected native int getNextChildren_nativeAsync(int rid, Object listener, int enumHandle, int count);
    protected native String getParent_native(String uri);
    protected native int getParent_nativeAsync(int rid, Object listener, String uri);
    protected native List<String> getPath_native(String uri);
    protected native int getPath_nativeAsync(int rid, Object listener, String uri);
    protected native WriteStatus getStatus_native(int fileHandle);
    protected native int getStatus_nativeAsync(int rid, Object listener, int fileHandle);
    protected native String getURI_native(String logicalPath);
    protected native int getURI_nativeAsync(int rid, Object listener, String logicalPath);
    protected native String move_native(String sourceURI, String destinationParentURI, String overwrite);
    protected native int move_nativeAsync(int rid, Object listener, String sourceURI, String destinationParentURI, String overwrite);
    protected native int open_native(String uri, ModeOpen mode);
    protected native int open_nativeAsync(int rid, Object listener, String uri, ModeOpen mode);
    protected native ByteBuffer read_native(int fileHandle, long importance, int fromOffset, int toOffset, ByteBuffer buffer);
    protected native int read_nativeAsync(int rid, Object listener, int fileHandle, long importance, int fromOffset, int toOffset, ByteBuffer buffer);
    protected native String resolvePath_native(String baseURI, List<String> path);
    protected native int resolvePath_nativeAsync(int rid, Object listener, String baseURI, List<String> path);
    protected native String resolveURI_native(String uri);
    protected native int resolveURI_nativeAsync(int rid, Object listener, String uri);
    protected native void setLastMofificationDate_native(String uri, long lastModificationDate);
    protected native int setLastMofificationDate_nativeAsync(int rid, Object listener, String uri, long lastModificationDate);
    protected native void truncate_native(int fileHandle, long newSize);
    protected native int truncate_nativeAsync(int rid, Object listener, int fileHandle, long newSize);
    protected native void waitForSynchronized_native(int fileHandle, int checkpoint);
    protected native int waitForSynchronized_nativeAsync(int rid, Object listener, int fileHandle, int checkpoint);
    protected native void write_native(int fileHandle, long importance, ByteBuffer datas);
    protected native int write_nativeAsync(int rid, Object listener, int fileHandle, long importance, ByteBuffer datas);
}
