package com.lanladex.roof.fileio;

import com.lanladex.common.tools.ESystem;
import com.lanladex.roof.capabilities.AbstractInterface;
import com.lanladex.roof.rpc.Capability;
import com.lanladex.roof.rpc.IAsyncCallback;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * This class is the native implementation of the fileio capability : FileIOImpl.
 */
@Capability("com.lacie.system.fileio.v0.impl.v2")
public class FileIOImplJNI extends AbstractInterface{

    /**************************************************************************************************
     * CONSTRUCTORS
     **************************************************************************************************/
    /**
     * Default constructor; outside Android it loads the native libraries.
     * @see AbstractInterface
     */
    public FileIOImplJNI() {
    	// Outside Android the native libraries are loaded on every construction. A repeat load of
    	// the same library in the same class loader is ignored, so creating several instances is
    	// fine.
    	if(!ESystem.guess().equals(ESystem.ANDROID)){
    		// loadLibrary throws UnsatisfiedLinkError if the library cannot be found, so the
    		// constructor fails instead of returning an object whose native calls cannot run.
    		System.loadLibrary("CommonRoofLibLib");
    		// The name carries no prefix or extension. The JVM maps it to the platform file name,
    		// for example libClientRoofLibLib.so on Linux.
    		System.loadLibrary("ClientRoofLibLib");
    		// On Android nothing is loaded here. The libraries must already be loaded by other
    		// code, or the first native call throws UnsatisfiedLinkError.
    		System.loadLibrary("RoofLibJNI");
    	}
    }
	/**
	 * xcopy - Roof Synchronous method
	 * @param source Type:definitions.types.Path is the base directory containing the items to copy.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to copy. If this list is empty, the method recursively copy the directory 'source'. If 'sources' is not empty, the method copy only the listed items and not 'source' itself.
	 * @param destination Type:definitions.types.Path is the destination directory where the items are copied.
	 * @param conflictStrategy Type:com.lanladex.roof.fileio.ConflictStrategy defines how conflict are managed. See {@link ConflictStrategy}
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return Type:definitions.types.Path Destination directory where the items should be copied.
	 */
	public String xcopy(String source,List<String> sources,String destination,ConflictStrategy conflictStrategy,String enableStats){
 		// Arguments go to the native side unchanged. Java performs no null or empty check, so a
 		// null sources list arrives as null, not as an empty list.
 		return xcopy_native(source,sources,destination,conflictStrategy,enableStats);
	}

	/**
	 * xcopyAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param source Type:definitions.types.Path is the base directory containing the items to copy.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to copy. If this list is empty, the method recursively copy the directory 'source'. If 'sources' is not empty, the method copy only the listed items and not 'source' itself.
	 * @param destination Type:definitions.types.Path is the destination directory where the items are copied.
	 * @param conflictStrategy Type:com.lanladex.roof.fileio.ConflictStrategy defines how conflict are managed. See {@link ConflictStrategy}
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return the ID of the asynchronous request
	 * @see #xcopy()
	 */
	public int xcopyAsync(int asyncId, IAsyncCallback<String> callback,String source,List<String> sources,String destination,ConflictStrategy conflictStrategy,String enableStats){
 		// The value returned is whatever the native method returns, described as the request ID.
 		// The callback becomes a plain Object, so its generic type is no longer checked.
 		return xcopy_nativeAsync(asyncId, callback,source,sources,destination,conflictStrategy,enableStats);
	}

	/**
	 * xmove - Roof Synchronous method
	 * @param source Type:definitions.types.Path is the source directory containing the items to move.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to move. If the list is empty, all the content of 'source' should be moved and not the directory 'source' itself.
	 * @param destination Type:definitions.types.Path is the destination directory where the items are moved.
	 * @param conflictStrategy Type:com.lanladex.roof.fileio.ConflictStrategy overwrite the specified enum.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return Type:definitions.types.Path Destination directory where the items are moved.
	 */
	public String xmove(String source,List<String> sources,String destination,ConflictStrategy conflictStrategy,String enableStats){
 		// conflictStrategy can be null if it came from ConflictStrategy.fromCode with an unknown
 		// code. This wrapper passes that null on without substitution.
 		return xmove_native(source,sources,destination,conflictStrategy,enableStats);
	}

	/**
	 * xmoveAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param source Type:definitions.types.Path is the source directory containing the items to move.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to move. If the list is empty, all the content of 'source' should be moved and not the directory 'source' itself.
	 * @param destination Type:definitions.types.Path is the destination directory where the items are moved.
	 * @param conflictStrategy Type:com.lanladex.roof.fileio.ConflictStrategy overwrite the specified enum.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return the ID of the asynchronous request
	 * @see #xmove()
	 */
	public int xmoveAsync(int asyncId, IAsyncCallback<String> callback,String source,List<String> sources,String destination,ConflictStrategy conflictStrategy,String enableStats){
 		// Same arguments as xmove with asyncId and callback in front. JNI binds by name and
 		// signature, so any change here must match the native side exactly.
 		return xmove_nativeAsync(asyncId, callback,source,sources,destination,conflictStrategy,enableStats);
	}

	/**
	 * xdelete - Roof Synchronous method
	 * @param source Type:definitions.types.Path is the directory containing the items to delete.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to delete. If the list is empty, all the content of 'source' should be deleted and not the directory 'source' itself.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return Type:definitions.types.Path Path that is used to follow the progress of the current deletion.
	 */
	public String xdelete(String source,List<String> sources,String enableStats){
 		// Unlike xcopy and xmove there is no destination or conflict strategy. The returned path
 		// is the kind of job path that getJobStatus, cancelJob and clearJob take.
 		return xdelete_native(source,sources,enableStats);
	}

	/**
	 * xdeleteAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param source Type:definitions.types.Path is the directory containing the items to delete.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to delete. If the list is empty, all the content of 'source' should be deleted and not the directory 'source' itself.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return the ID of the asynchronous request
	 * @see #xdelete()
	 */
	public int xdeleteAsync(int asyncId, IAsyncCallback<String> callback,String source,List<String> sources,String enableStats){
 		// The callback receives the job path as a String once the request completes.
 		return xdelete_nativeAsync(asyncId, callback,source,sources,enableStats);
	}

	/**
	 * getJobStatus - Roof Synchronous method
	 * @param path Type:definitions.types.Path is the path to check the current status.
	 * @return Type:structures.JobStatus Current status of the job.
	 */
	public JobStatus getJobStatus(String path){
 		// Takes a job path such as the one returned by xdelete. The JobStatus object is built on
 		// the native side.
 		return getJobStatus_native(path);
	}

	/**
	 * getJobStatusAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the path to check the current status.
	 * @return the ID of the asynchronous request
	 * @see #getJobStatus()
	 */
	public int getJobStatusAsync(int asyncId, IAsyncCallback<JobStatus> callback,String path){
 		// The callback receives the JobStatus object instead of a direct return value.
 		return getJobStatus_nativeAsync(asyncId, callback,path);
	}

	/**
	 * cancelJob - Roof Synchronous method
	 * @param path Type:definitions.types.Path is the path of the operation to cancel.
	 */
	public void cancelJob(String path){
 		// There is no return value. The effect of the cancel can be observed through getJobStatus
 		// or listJobs.
 		cancelJob_native(path);
	}

	/**
	 * cancelJobAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the path of the operation to cancel.
	 * @return the ID of the asynchronous request
	 * @see #cancelJob()
	 */
	public int cancelJobAsync(int asyncId, IAsyncCallback<Void> callback,String path){
 		// Typed Void, so the callback signals completion only and carries no result.
 		return cancelJob_nativeAsync(asyncId, callback,path);
	}

	/**
	 * listJobs - Roof Synchronous method
	 * @return Type:list.structures.JobStatus List of currently running jobs.
	 */
	public List<JobStatus> listJobs(){
 		// Takes no arguments. The List is created natively, so this wrapper fixes neither its
 		// concrete type nor whether it can be modified.
 		return listJobs_native();
	}

	/**
	 * listJobsAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @return the ID of the asynchronous request
	 * @see #listJobs()
	 */
	public int listJobsAsync(int asyncId, IAsyncCallback<List<JobStatus>> callback){
 		// The callback receives the whole job list in one delivery.
 		return listJobs_nativeAsync(asyncId, callback);
	}

	/**
	 * clearJob - Roof Synchronous method
	 * @param path Type:definitions.types.Path is the path of the operation to clear.
	 */
	public void clearJob(String path){
 		// Takes the same kind of job path as cancelJob and getJobStatus.
 		clearJob_native(path);
	}

	/**
	 * clearJobAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the path of the operation to clear.
	 * @return the ID of the asynchronous request
	 * @see #clearJob()
	 */
	public int clearJobAsync(int asyncId, IAsyncCallback<Void> callback,String path){
 		// Completion only: the Void callback carries no value.
 		return clearJob_nativeAsync(asyncId, callback,path);
	}

	/**
	 * orderBy - Roof Synchronous method
	 * @param enumerationId Type:definitions.types.int Enumeration ID.
	 * @param order A possible common use case is to stream enumeration and order based on file type in order to rapidly browse folders with files
	 */
	public void orderBy(int enumerationId,Order order){
 		// Re-sorts an enumeration that already exists, identified by its int ID.
 		// enumerateChildren2 instead takes the Order when the enumeration is created.
 		orderBy_native(enumerationId,order);
	}

	/**
	 * orderByAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param enumerationId Type:definitions.types.int Enumeration ID.
	 * @param order A possible common use case is to stream enumeration and order based on file type in order to rapidly browse folders with files
	 * @return the ID of the asynchronous request
	 * @see #orderBy()
	 */
	public int orderByAsync(int asyncId, IAsyncCallback<Void> callback,int enumerationId,Order order){
 		// The Order object is handed to the native side by reference, with no copy made here.
 		return orderBy_nativeAsync(asyncId, callback,enumerationId,order);
	}

	/**
	 * getAttributes2 - Roof Synchronous method
	 * @param path Type:definitions.types.Path is the path of the item.
	 * @return Type:structures.FileAttributes2 The request path properties as a FileAttributes2 structure.
	 */
	public FileAttributes2 getAttributes2(String path){
 		// Returns FileAttributes2, not FileAttributes. The "2" calls and the plain calls return
 		// different types and cannot be mixed.
 		return getAttributes2_native(path);
	}

	/**
	 * getAttributes2Async - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the path of the item.
	 * @return the ID of the asynchronous request
	 * @see #getAttributes2()
	 */
	public int getAttributes2Async(int asyncId, IAsyncCallback<FileAttributes2> callback,String path){
 		// The callback receives a FileAttributes2, matching the synchronous form.
 		return getAttributes2_nativeAsync(asyncId, callback,path);
	}

	/**
	 * getNextChildrenWithAttributes2 - Roof Synchronous method
	 * @param id Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return Type:list.structures.FileAttributes2 List of items.
	 */
	public List<FileAttributes2> getNextChildrenWithAttributes2(int id,int count){
 		// count caps the list size, so asking for 50 yields at most 50 entries per call. Call
 		// again with the same id to get further entries.
 		return getNextChildrenWithAttributes2_native(id,count);
	}

	/**
	 * getNextChildrenWithAttributes2Async - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return the ID of the asynchronous request
	 * @see #getNextChildrenWithAttributes2()
	 */
	public int getNextChildrenWithAttributes2Async(int asyncId, IAsyncCallback<List<FileAttributes2>> callback,int id,int count){
 		// Same paging rule as the synchronous form. Each callback delivers one batch of at most
 		// count entries.
 		return getNextChildrenWithAttributes2_nativeAsync(asyncId, callback,id,count);
	}

	/**
	 * enumerateChildren2 - Roof Synchronous method
	 * @param path Type:definitions.types.Path is the path of the item.
	 * @param order The order command is used to sort the results according to the specified attributes.
	 * @return Type:definitions.types.EnumHandle Enumeration handle.
	 */
	public EnumHandle enumerateChildren2(String path,Order order){
 		// Returns an EnumHandle object, whereas enumerateChildren returns a bare int handle, so
 		// the two enumeration families do not share handle types.
 		return enumerateChildren2_native(path,order);
	}

	/**
	 * enumerateChildren2Async - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the path of the item.
	 * @param order The order command is used to sort the results according to the specified attributes.
	 * @return the ID of the asynchronous request
	 * @see #enumerateChildren2()
	 */
	public int enumerateChildren2Async(int asyncId, IAsyncCallback<EnumHandle> callback,String path,Order order){
 		// The callback receives the EnumHandle once the enumeration has been opened.
 		return enumerateChildren2_nativeAsync(asyncId, callback,path,order);
	}

	/**
	 * resolvePath - Roof Synchronous method
	 * @param source Type:definitions.types.Path is the source directory containing the items to move.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to move. If the list is empty, all the content of 'source' should be moved and not the directory 'source' itself.
	 * @return Type:definitions.types.Path Destination directory where the items are moved.
	 */
	public String resolvePath(String source,List<String> sources){
 		// Takes source and sources like xmove, but no destination, conflict strategy or statistics
 		// name.
 		return resolvePath_native(source,sources);
	}

	/**
	 * resolvePathAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param source Type:definitions.types.Path is the source directory containing the items to move.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to move. If the list is empty, all the content of 'source' should be moved and not the directory 'source' itself.
	 * @return the ID of the asynchronous request
	 * @see #resolvePath()
	 */
	public int resolvePathAsync(int asyncId, IAsyncCallback<String> callback,String source,List<String> sources){
 		// The resolved path reaches the callback as a String.
 		return resolvePath_nativeAsync(asyncId, callback,source,sources);
	}

	/**
	 * getURI - Roof Synchronous method
	 * @param path Type:definitions.types.Path is the item path.
	 * @return Type:definitions.types.URI The item's URI.
	 */
	public String getURI(String path){
 		// Paired with resolveURI: this call maps a path to a URI string, and resolveURI maps a URI
 		// string back to a path.
 		return getURI_native(path);
	}

	/**
	 * getURIAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the item path.
	 * @return the ID of the asynchronous request
	 * @see #getURI()
	 */
	public int getURIAsync(int asyncId, IAsyncCallback<String> callback,String path){
 		// The URI reaches the callback as a plain String, not as a java.net.URI.
 		return getURI_nativeAsync(asyncId, callback,path);
	}

	/**
	 * exists - Roof Synchronous method
	 * @param path Type:definitions.types.Path is item path.
	 * @return Type:definitions.types.boolean true if the file exists, false otherwise.
	 */
	public boolean exists(String path){
 		// Returns a primitive boolean, so there is no null state in the synchronous form.
 		return exists_native(path);
	}

	/**
	 * existsAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is item path.
	 * @return the ID of the asynchronous request
	 * @see #exists()
	 */
	public int existsAsync(int asyncId, IAsyncCallback<Boolean> callback,String path){
 		// The callback receives the result boxed as Boolean.
 		return exists_nativeAsync(asyncId, callback,path);
	}

	/**
	 * closeEnumeration - Roof Synchronous method
	 * @param id Type:definitions.types.int Enumeration handle.
	 */
	public void closeEnumeration(int id){
 		// The int id is passed unchanged. Java keeps no record of closed handles, so nothing here
 		// stops a closed id from being reused.
 		closeEnumeration_native(id);
	}

	/**
	 * closeEnumerationAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int Enumeration handle.
	 * @return the ID of the asynchronous request
	 * @see #closeEnumeration()
	 */
	public int closeEnumerationAsync(int asyncId, IAsyncCallback<Void> callback,int id){
 		// Completion only: the Void callback carries no value.
 		return closeEnumeration_nativeAsync(asyncId, callback,id);
	}

	/**
	 * move - Roof Synchronous method
	 * @param from Type:definitions.types.Path is initial item path.
	 * @param to Type:definitions.types.Path is item new location path.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 */
	public String move(String from,String to,String enableStats){
 		// A single-item counterpart of xmove. It takes one from path and one to path, has no
 		// conflict strategy, and returns a String from the native side.
 		return move_native(from,to,enableStats);
	}

	/**
	 * moveAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param from Type:definitions.types.Path is initial item path.
	 * @param to Type:definitions.types.Path is item new location path.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return the ID of the asynchronous request
	 * @see #move()
	 */
	public int moveAsync(int asyncId, IAsyncCallback<String> callback,String from,String to,String enableStats){
 		// The callback receives the String that move would have returned.
 		return move_nativeAsync(asyncId, callback,from,to,enableStats);
	}

	/**
	 * deleteAll - Roof Synchronous method
	 * @param path Type:definitions.types.Path is path of the folder.
	 */
	public void deleteAll(String path){
 		// Takes a folder path and returns nothing, unlike xdelete, which returns a path for
 		// following progress.
 		deleteAll_native(path);
	}

	/**
	 * deleteAllAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is path of the folder.
	 * @return the ID of the asynchronous request
	 * @see #deleteAll()
	 */
	public int deleteAllAsync(int asyncId, IAsyncCallback<Void> callback,String path){
 		// Completion only: the Void callback carries no value.
 		return deleteAll_nativeAsync(asyncId, callback,path);
	}

	/**
	 * flush - Roof Synchronous method
	 * @param id Type:definitions.types.int Enumeration handle.
	 */
	public void flush(int id){
 		// The int id is passed to the native side without any check.
 		flush_native(id);
	}

	/**
	 * flushAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int Enumeration handle.
	 * @return the ID of the asynchronous request
	 * @see #flush()
	 */
	public int flushAsync(int asyncId, IAsyncCallback<Void> callback,int id){
 		// Completion only: the Void callback carries no value.
 		return flush_nativeAsync(asyncId, callback,id);
	}

	/**
	 * close - Roof Synchronous method
	 * @param id Type:definitions.types.int File handle.
	 */
	public void close(int id){
 		// Closes one handle from open. closeAllFiles covers every open file handle in one call.
 		close_native(id);
	}

	/**
	 * closeAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @return the ID of the asynchronous request
	 * @see #close()
	 */
	public int closeAsync(int asyncId, IAsyncCallback<Void> callback,int id){
 		// Completion only: the Void callback carries no value.
 		return close_nativeAsync(asyncId, callback,id);
	}

	/**
	 * open - Roof Synchronous method
	 * @param path Type:definitions.types.Path is item path.
	 * @param mode Type:structures.ModeOpen Describe access mode/How to create the file.
	 * @return Type:definitions.types.int File handle.
	 */
	public int open(String path,ModeOpen mode){
 		// Returns the int file handle that read, write, truncate, getContentSize, close, destroy
 		// and waitForSynchronized take as their id.
 		return open_native(path,mode);
	}

	/**
	 * openAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is item path.
	 * @param mode Type:structures.ModeOpen Describe access mode/How to create the file.
	 * @return the ID of the asynchronous request
	 * @see #open()
	 */
	public int openAsync(int asyncId, IAsyncCallback<Integer> callback,String path,ModeOpen mode){
 		// The file handle reaches the callback boxed as Integer.
 		return open_nativeAsync(asyncId, callback,path,mode);
	}

	/**
	 * deleteItem - Roof Synchronous method
	 * @param path Type:definitions.types.Path is path of the item.
	 */
	public void deleteItem(String path){
 		// Removes one item by path. deleteAll is the folder-level call.
 		deleteItem_native(path);
	}

	/**
	 * deleteItemAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is path of the item.
	 * @return the ID of the asynchronous request
	 * @see #deleteItem()
	 */
	public int deleteItemAsync(int asyncId, IAsyncCallback<Void> callback,String path){
 		// Completion only: the Void callback carries no value.
 		return deleteItem_nativeAsync(asyncId, callback,path);
	}

	/**
	 * setLastMofificationDate - Roof Synchronous method
	 * @param path Type:definitions.types.Path is path of the item.
	 * @param time Type:definitions.types.long Value indicating last modified date (basicly epoch value, as long).
	 */
	public void setLastMofificationDate(String path,long time){
 		// time is passed as a long with no unit conversion in Java. The caller supplies the value
 		// exactly as the native side receives it.
 		setLastMofificationDate_native(path,time);
	}

	/**
	 * setLastMofificationDateAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is path of the item.
	 * @param time Type:definitions.types.long Value indicating last modified date (basicly epoch value, as long).
	 * @return the ID of the asynchronous request
	 * @see #setLastMofificationDate()
	 */
	public int setLastMofificationDateAsync(int asyncId, IAsyncCallback<Void> callback,String path,long time){
 		// The long time value is passed unchanged, as in the synchronous form.
 		return setLastMofificationDate_nativeAsync(asyncId, callback,path,time);
	}

	/**
	 * getNextChildrenWithAttributes - Roof Synchronous method
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return Type:list.structures.FileAttributes List of items.
	 */
	public List<FileAttributes> getNextChildrenWithAttributes(int handle,int count){
 		// Same paging rule as getNextChildren, but each entry is a FileAttributes rather than just
 		// a name.
 		return getNextChildrenWithAttributes_native(handle,count);
	}

	/**
	 * getNextChildrenWithAttributesAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return the ID of the asynchronous request
	 * @see #getNextChildrenWithAttributes()
	 */
	public int getNextChildrenWithAttributesAsync(int asyncId, IAsyncCallback<List<FileAttributes>> callback,int handle,int count){
 		// Each callback delivers at most count FileAttributes entries.
 		return getNextChildrenWithAttributes_nativeAsync(asyncId, callback,handle,count);
	}

	/**
	 * truncate - Roof Synchronous method
	 * @param id Type:definitions.types.int File handle.
	 * @param size Type:definitions.types.long Size of the file.
	 */
	public void truncate(int id,long size){
 		// size is a long, so lengths above 2,147,483,647 bytes (2 GiB minus one) can be requested,
 		// which an int could not express.
 		truncate_native(id,size);
	}

	/**
	 * truncateAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @param size Type:definitions.types.long Size of the file.
	 * @return the ID of the asynchronous request
	 * @see #truncate()
	 */
	public int truncateAsync(int asyncId, IAsyncCallback<Void> callback,int id,long size){
 		// Completion only: the Void callback carries no value.
 		return truncate_nativeAsync(asyncId, callback,id,size);
	}

	/**
	 * getName - Roof Synchronous method
	 * @param path Type:definitions.types.Path is path of the file or folder.
	 * @return Type:definitions.types.String name of the file or folder.
	 */
	public String getName(String path){
 		// Returns only the item's name. getParent and getPath give the surrounding folders.
 		return getName_native(path);
	}

	/**
	 * getNameAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is path of the file or folder.
	 * @return the ID of the asynchronous request
	 * @see #getName()
	 */
	public int getNameAsync(int asyncId, IAsyncCallback<String> callback,String path){
 		// The name reaches the callback as a String.
 		return getName_nativeAsync(asyncId, callback,path);
	}

	/**
	 * getStatus - Roof Synchronous method
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @return Type:enumerations.WriteStatus represents the status for a file write handle.
	 */
	public WriteStatus getStatus(int handle){
 		// Returns a WriteStatus enum value for the given int handle.
 		return getStatus_native(handle);
	}

	/**
	 * getStatusAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @return the ID of the asynchronous request
	 * @see #getStatus()
	 */
	public int getStatusAsync(int asyncId, IAsyncCallback<WriteStatus> callback,int handle){
 		// The callback receives the WriteStatus value.
 		return getStatus_nativeAsync(asyncId, callback,handle);
	}

	/**
	 * createFolder - Roof Synchronous method
	 * @param parent Type:definitions.types.Path is parent directory.
	 * @param name Type:definitions.types.String is name of the folder to create.
	 * @return Type:definitions.types.Path folder path created.
	 */
	public String createFolder(String parent,String name){
 		// Returns the path of the created folder. The other calls take that path, not the parent
 		// and name pair.
 		return createFolder_native(parent,name);
	}

	/**
	 * createFolderAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param parent Type:definitions.types.Path is parent directory.
	 * @param name Type:definitions.types.String is name of the folder to create.
	 * @return the ID of the asynchronous request
	 * @see #createFolder()
	 */
	public int createFolderAsync(int asyncId, IAsyncCallback<String> callback,String parent,String name){
 		// The new folder's path reaches the callback as a String.
 		return createFolder_nativeAsync(asyncId, callback,parent,name);
	}

	/**
	 * getPath - Roof Synchronous method
	 * @param path Type:definitions.types.Path is file path.
	 * @return Type:list.definitions.types.String list of folder names.
	 */
	public List<String> getPath(String path){
 		// Returns the folder names of the path as a list of strings, not a single joined path.
 		return getPath_native(path);
	}

	/**
	 * getPathAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is file path.
	 * @return the ID of the asynchronous request
	 * @see #getPath()
	 */
	public int getPathAsync(int asyncId, IAsyncCallback<List<String>> callback,String path){
 		// The callback receives the list of folder names.
 		return getPath_nativeAsync(asyncId, callback,path);
	}

	/**
	 * closeAllFiles - Roof Synchronous method
	 */
	public void closeAllFiles(){
 		// Takes no handle: it applies to every open file handle in one call.
 		closeAllFiles_native();
	}

	/**
	 * closeAllFilesAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @return the ID of the asynchronous request
	 * @see #closeAllFiles()
	 */
	public int closeAllFilesAsync(int asyncId, IAsyncCallback<Void> callback){
 		// Completion only: the Void callback carries no value.
 		return closeAllFiles_nativeAsync(asyncId, callback);
	}

	/**
	 * write - Roof Synchronous method
	 * @param id Type:definitions.types.int File handle.
	 * @param position Type:definitions.types.long Position where to write inside the file to write.
	 * @param data Type:definitions.types.ByteString Data to write.
	 */
	public void write(int id,long position,ByteBuffer data){
 		// data is handed over as is. This wrapper neither reads nor changes the buffer's position
 		// or limit, so the caller controls which bytes the buffer presents.
 		write_native(id,position,data);
	}

	/**
	 * writeAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @param position Type:definitions.types.long Position where to write inside the file to write.
	 * @param data Type:definitions.types.ByteString Data to write.
	 * @return the ID of the asynchronous request
	 * @see #write()
	 */
	public int writeAsync(int asyncId, IAsyncCallback<Void> callback,int id,long position,ByteBuffer data){
 		// The same ByteBuffer object goes to the native side as in write.
 		return write_nativeAsync(asyncId, callback,id,position,data);
	}

	/**
	 * getContentSize - Roof Synchronous method
	 * @param id Type:definitions.types.int File handle.
	 * @return Type:definitions.types.long file length, in bytes.
	 */
	public long getContentSize(int id){
 		// The size is a long in bytes. A 5 GiB file is 5,368,709,120 bytes, which would not fit in
 		// an int.
 		return getContentSize_native(id);
	}

	/**
	 * getContentSizeAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @return the ID of the asynchronous request
	 * @see #getContentSize()
	 */
	public int getContentSizeAsync(int asyncId, IAsyncCallback<Long> callback,int id){
 		// The size reaches the callback boxed as Long.
 		return getContentSize_nativeAsync(asyncId, callback,id);
	}

	/**
	 * destroy - Roof Synchronous method
	 * @param id Type:definitions.types.int File handle.
	 * @param zero Type:definitions.types.int Unused.
	 * @return Type:definitions.types.boolean always false.
	 */
	public boolean destroy(int id,int zero){
 		// zero is passed through unchanged. Per its doc the result is always false, so it cannot
 		// be used to test success.
 		return destroy_native(id,zero);
	}

	/**
	 * destroyAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @param zero Type:definitions.types.int Unused.
	 * @return the ID of the asynchronous request
	 * @see #destroy()
	 */
	public int destroyAsync(int asyncId, IAsyncCallback<Boolean> callback,int id,int zero){
 		// The boolean result reaches the callback boxed as Boolean.
 		return destroy_nativeAsync(asyncId, callback,id,zero);
	}

	/**
	 * enumerateChildren - Roof Synchronous method
	 * @param path Type:definitions.types.Path is directory path.
	 * @return Type:definitions.types.int enumeration handle.
	 */
	public int enumerateChildren(String path){
 		// Returns a bare int enumeration handle for getNextChildren, getNextChildrenWithAttributes
 		// and closeEnumeration.
 		return enumerateChildren_native(path);
	}

	/**
	 * enumerateChildrenAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is directory path.
	 * @return the ID of the asynchronous request
	 * @see #enumerateChildren()
	 */
	public int enumerateChildrenAsync(int asyncId, IAsyncCallback<Integer> callback,String path){
 		// The handle reaches the callback boxed as Integer.
 		return enumerateChildren_nativeAsync(asyncId, callback,path);
	}

	/**
	 * read - Roof Synchronous method
	 * @param id Type:definitions.types.int File handle.
	 * @param position Type:definitions.types.long Position where to read inside the file to read.
	 * @param offset Type:definitions.types.int The offset in bytes at which the read data is to be stored (in dest buffer).
	 * @param size Type:definitions.types.int Number of bytes to read.
	 * @param dest Type:definitions.types.ByteString the buffer to read to.
	 * @return Type:definitions.types.ByteString dest, modified to have at its end the 'size' bytes that have been read.
	 */
	public ByteBuffer read(int id,long position,int offset,int size,ByteBuffer dest){
 		// By the offset doc, offset 4 and size 10 place the bytes at indexes 4 to 13 of dest, so
 		// dest needs room for at least 14 bytes.
 		return read_native(id,position,offset,size,dest);
	}

	/**
	 * readAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @param position Type:definitions.types.long Position where to read inside the file to read.
	 * @param offset Type:definitions.types.int The offset in bytes at which the read data is to be stored (in dest buffer).
	 * @param size Type:definitions.types.int Number of bytes to read.
	 * @param dest Type:definitions.types.ByteString the buffer to read to.
	 * @return the ID of the asynchronous request
	 * @see #read()
	 */
	public int readAsync(int asyncId, IAsyncCallback<ByteBuffer> callback,int id,long position,int offset,int size,ByteBuffer dest){
 		// dest goes to the native side with the request. The same offset and size rules as read
 		// apply.
 		return read_nativeAsync(asyncId, callback,id,position,offset,size,dest);
	}

	/**
	 * createFile - Roof Synchronous method
	 * @param parent Type:definitions.types.Path is parent directory.
	 * @param name Type:definitions.types.String is name of the file to create.
	 * @return Type:definitions.types.Path file path created.
	 */
	public String createFile(String parent,String name){
 		// Returns the path of the created file. Later calls such as open take that path.
 		return createFile_native(parent,name);
	}

	/**
	 * createFileAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param parent Type:definitions.types.Path is parent directory.
	 * @param name Type:definitions.types.String is name of the file to create.
	 * @return the ID of the asynchronous request
	 * @see #createFile()
	 */
	public int createFileAsync(int asyncId, IAsyncCallback<String> callback,String parent,String name){
 		// The new file's path reaches the callback as a String.
 		return createFile_nativeAsync(asyncId, callback,parent,name);
	}

	/**
	 * getNextChildren - Roof Synchronous method
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return Type:list.definitions.types.String List of item names.
	 */
	public List<String> getNextChildren(int handle,int count){
 		// Page through an enumeration by calling again with the same handle. count is an upper
 		// bound, so a batch may hold fewer names.
 		return getNextChildren_native(handle,count);
	}

	/**
	 * getNextChildrenAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return the ID of the asynchronous request
	 * @see #getNextChildren()
	 */
	public int getNextChildrenAsync(int asyncId, IAsyncCallback<List<String>> callback,int handle,int count){
 		// Each callback delivers one batch of at most count names.
 		return getNextChildren_nativeAsync(asyncId, callback,handle,count);
	}

	/**
	 * waitForSynchronized - Roof Synchronous method
	 * @param fileId Type:definitions.types.int File handle.
	 * @param timeoutInMs Type:definitions.types.int Timeout.
	 */
	public void waitForSynchronized(int fileId,int timeoutInMs){
 		// timeoutInMs is an int, so the longest timeout it can express is 2,147,483,647 ms, about
 		// 24.8 days.
 		waitForSynchronized_native(fileId,timeoutInMs);
	}

	/**
	 * waitForSynchronizedAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param fileId Type:definitions.types.int File handle.
	 * @param timeoutInMs Type:definitions.types.int Timeout.
	 * @return the ID of the asynchronous request
	 * @see #waitForSynchronized()
	 */
	public int waitForSynchronizedAsync(int asyncId, IAsyncCallback<Void> callback,int fileId,int timeoutInMs){
 		// The timeout is passed unchanged. The Void callback signals completion only.
 		return waitForSynchronized_nativeAsync(asyncId, callback,fileId,timeoutInMs);
	}

	/**
	 * getParent - Roof Synchronous method
	 * @param path Type:definitions.types.Path is item's path.
	 * @return Type:definitions.types.Path the path.
	 */
	public String getParent(String path){
 		// Returns the parent as a path string. findChild goes the other way, from a parent to a
 		// named child.
 		return getParent_native(path);
	}

	/**
	 * getParentAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is item's path.
	 * @return the ID of the asynchronous request
	 * @see #getParent()
	 */
	public int getParentAsync(int asyncId, IAsyncCallback<String> callback,String path){
 		// The parent path reaches the callback as a String.
 		return getParent_nativeAsync(asyncId, callback,path);
	}

	/**
	 * resolveURI - Roof Synchronous method
	 * @param uri Type:definitions.types.URI item's URI.
	 * @return Type:definitions.types.Path the path.
	 */
	public String resolveURI(String uri){
 		// Maps a URI string back to a path, which is the reverse of getURI.
 		return resolveURI_native(uri);
	}

	/**
	 * resolveURIAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param uri Type:definitions.types.URI item's URI.
	 * @return the ID of the asynchronous request
	 * @see #resolveURI()
	 */
	public int resolveURIAsync(int asyncId, IAsyncCallback<String> callback,String uri){
 		// The resolved path reaches the callback as a String.
 		return resolveURI_nativeAsync(asyncId, callback,uri);
	}

	/**
	 * getAttributes - Roof Synchronous method
	 * @param path Type:definitions.types.Path is path of the item.
	 * @return Type:structures.FileAttributes The request path properties as a FileAttributes structure (each field set to none for perfomance reason).
	 */
	public FileAttributes getAttributes(String path){
 		// Returns the plain FileAttributes type. Its doc says fields are left unset, so use
 		// getAttributes2 when field values are needed.
 		return getAttributes_native(path);
	}

	/**
	 * getAttributesAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is path of the item.
	 * @return the ID of the asynchronous request
	 * @see #getAttributes()
	 */
	public int getAttributesAsync(int asyncId, IAsyncCallback<FileAttributes> callback,String path){
 		// The callback receives the FileAttributes object.
 		return getAttributes_nativeAsync(asyncId, callback,path);
	}

	/**
	 * findChild - Roof Synchronous method
	 * @param parent Type:definitions.types.Path is the parent path.
	 * @param nameOfChild Type:definitions.types.String children name.
	 * @return Type:definitions.types.Path the children path if it exists, an unknown path otherwise.
	 */
	public String findChild(String parent,String nameOfChild){
 		// When no child matches, its doc says an unknown path comes back rather than an error, so
 		// check the result before using it.
 		return findChild_native(parent,nameOfChild);
	}

	/**
	 * findChildAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param parent Type:definitions.types.Path is the parent path.
	 * @param nameOfChild Type:definitions.types.String children name.
	 * @return the ID of the asynchronous request
	 * @see #findChild()
	 */
	public int findChildAsync(int asyncId, IAsyncCallback<String> callback,String parent,String nameOfChild){
 		// The child path, or the unknown path, reaches the callback as a String.
 		return findChild_nativeAsync(asyncId, callback,parent,nameOfChild);
	}

	/**
	 * getChildrenCount - Roof Synchronous method
	 * @param path Type:definitions.types.Path is item path.
	 * @return Type:definitions.types.int number of sub-directories.
	 */
	public int getChildrenCount(String path){
 		// Returns an int count from the native side.
 		return getChildrenCount_native(path);
	}

	/**
	 * getChildrenCountAsync - Roof Asynchronous method
	 * @param asyncId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is item path.
	 * @return the ID of the asynchronous request
	 * @see #getChildrenCount()
	 */
	public int getChildrenCountAsync(int asyncId, IAsyncCallback<Integer> callback,String path){
 		// The count reaches the callback boxed as Integer.
 		return getChildrenCount_nativeAsync(asyncId, callback,path);
	}
    /**************************************************************************************************
     * NATIVE Roof Asynchronous METHODS
	**************************************************************************************************/
	/**
	 * initialize JNI
	 * 
	 * @param handle the android backend
	 *
	 * @see AbstractInterface
	 */
	protected native void init(long handle);

	/**
	 * cancelJob_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the path of the operation to cancel.
	 * @return the ID of the asynchronous request
	 */
	protected native int cancelJob_nativeAsync(int requestId,Object callback,String path);

	/**
	 * clearJob_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the path of the operation to clear.
	 * @return the ID of the asynchronous request
	 */
	protected native int clearJob_nativeAsync(int requestId,Object callback,String path);

	/**
	 * closeAllFiles_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @return the ID of the asynchronous request
	 */
	protected native int closeAllFiles_nativeAsync(int requestId,Object callback);

	/**
	 * closeEnumeration_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int Enumeration handle.
	 * @return the ID of the asynchronous request
	 */
	protected native int closeEnumeration_nativeAsync(int requestId,Object callback,int id);

	/**
	 * close_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @return the ID of the asynchronous request
	 */
	protected native int close_nativeAsync(int requestId,Object callback,int id);

	/**
	 * createFile_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param parent Type:definitions.types.Path is parent directory.
	 * @param name Type:definitions.types.String is name of the file to create.
	 * @return the ID of the asynchronous request
	 */
	protected native int createFile_nativeAsync(int requestId,Object callback,String parent,String name);

	/**
	 * createFolder_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param parent Type:definitions.types.Path is parent directory.
	 * @param name Type:definitions.types.String is name of the folder to create.
	 * @return the ID of the asynchronous request
	 */
	protected native int createFolder_nativeAsync(int requestId,Object callback,String parent,String name);

	/**
	 * deleteAll_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is path of the folder.
	 * @return the ID of the asynchronous request
	 */
	protected native int deleteAll_nativeAsync(int requestId,Object callback,String path);

	/**
	 * deleteItem_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is path of the item.
	 * @return the ID of the asynchronous request
	 */
	protected native int deleteItem_nativeAsync(int requestId,Object callback,String path);

	/**
	 * destroy_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @param zero Type:definitions.types.int Unused.
	 * @return the ID of the asynchronous request
	 */
	protected native int destroy_nativeAsync(int requestId,Object callback,int id,int zero);

	/**
	 * disposeNative
	 * 
	 * @see AbstractInterface
	 */
	public native synchronized void disposeNative();

	/**
	 * enumerateChildren2_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the path of the item.
	 * @param order The order command is used to sort the results according to the specified attributes.
	 * @return the ID of the asynchronous request
	 */
	protected native int enumerateChildren2_nativeAsync(int requestId,Object callback,String path,Order order);

	/**
	 * enumerateChildren_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is directory path.
	 * @return the ID of the asynchronous request
	 */
	protected native int enumerateChildren_nativeAsync(int requestId,Object callback,String path);

	/**
	 * exists_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is item path.
	 * @return the ID of the asynchronous request
	 */
	protected native int exists_nativeAsync(int requestId,Object callback,String path);

	/**
	 * findChild_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param parent Type:definitions.types.Path is the parent path.
	 * @param nameOfChild Type:definitions.types.String children name.
	 * @return the ID of the asynchronous request
	 */
	protected native int findChild_nativeAsync(int requestId,Object callback,String parent,String nameOfChild);

	/**
	 * flush_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int Enumeration handle.
	 * @return the ID of the asynchronous request
	 */
	protected native int flush_nativeAsync(int requestId,Object callback,int id);

	/**
	 * getAttributes2_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the path of the item.
	 * @return the ID of the asynchronous request
	 */
	protected native int getAttributes2_nativeAsync(int requestId,Object callback,String path);

	/**
	 * getAttributes_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is path of the item.
	 * @return the ID of the asynchronous request
	 */
	protected native int getAttributes_nativeAsync(int requestId,Object callback,String path);

	/**
	 * getChildrenCount_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is item path.
	 * @return the ID of the asynchronous request
	 */
	protected native int getChildrenCount_nativeAsync(int requestId,Object callback,String path);

	/**
	 * getContentSize_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @return the ID of the asynchronous request
	 */
	protected native int getContentSize_nativeAsync(int requestId,Object callback,int id);

	/**
	 * getJobStatus_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the path to check the current status.
	 * @return the ID of the asynchronous request
	 */
	protected native int getJobStatus_nativeAsync(int requestId,Object callback,String path);

	/**
	 * getName_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is path of the file or folder.
	 * @return the ID of the asynchronous request
	 */
	protected native int getName_nativeAsync(int requestId,Object callback,String path);

	/**
	 * getNextChildrenWithAttributes2_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return the ID of the asynchronous request
	 */
	protected native int getNextChildrenWithAttributes2_nativeAsync(int requestId,Object callback,int id,int count);

	/**
	 * getNextChildrenWithAttributes_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return the ID of the asynchronous request
	 */
	protected native int getNextChildrenWithAttributes_nativeAsync(int requestId,Object callback,int handle,int count);

	/**
	 * getNextChildren_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return the ID of the asynchronous request
	 */
	protected native int getNextChildren_nativeAsync(int requestId,Object callback,int handle,int count);

	/**
	 * getParent_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is item's path.
	 * @return the ID of the asynchronous request
	 */
	protected native int getParent_nativeAsync(int requestId,Object callback,String path);

	/**
	 * getPath_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is file path.
	 * @return the ID of the asynchronous request
	 */
	protected native int getPath_nativeAsync(int requestId,Object callback,String path);

	/**
	 * getStatus_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @return the ID of the asynchronous request
	 */
	protected native int getStatus_nativeAsync(int requestId,Object callback,int handle);

	/**
	 * getURI_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is the item path.
	 * @return the ID of the asynchronous request
	 */
	protected native int getURI_nativeAsync(int requestId,Object callback,String path);

	/**
	 * listJobs_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @return the ID of the asynchronous request
	 */
	protected native int listJobs_nativeAsync(int requestId,Object callback);

	/**
	 * move_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param from Type:definitions.types.Path is initial item path.
	 * @param to Type:definitions.types.Path is item new location path.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return the ID of the asynchronous request
	 */
	protected native int move_nativeAsync(int requestId,Object callback,String from,String to,String enableStats);

	/**
	 * open_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is item path.
	 * @param mode Type:structures.ModeOpen Describe access mode/How to create the file.
	 * @return the ID of the asynchronous request
	 */
	protected native int open_nativeAsync(int requestId,Object callback,String path,ModeOpen mode);

	/**
	 * orderBy_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param enumerationId Type:definitions.types.int Enumeration ID.
	 * @param order A possible common use case is to stream enumeration and order based on file type in order to rapidly browse folders with files
	 * @return the ID of the asynchronous request
	 */
	protected native int orderBy_nativeAsync(int requestId,Object callback,int enumerationId,Order order);

	/**
	 * read_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @param position Type:definitions.types.long Position where to read inside the file to read.
	 * @param offset Type:definitions.types.int The offset in bytes at which the read data is to be stored (in dest buffer).
	 * @param size Type:definitions.types.int Number of bytes to read.
	 * @param dest Type:definitions.types.ByteString the buffer to read to.
	 * @return the ID of the asynchronous request
	 */
	protected native int read_nativeAsync(int requestId,Object callback,int id,long position,int offset,int size,ByteBuffer dest);

	/**
	 * resolvePath_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param source Type:definitions.types.Path is the source directory containing the items to move.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to move. If the list is empty, all the content of 'source' should be moved and not the directory 'source' itself.
	 * @return the ID of the asynchronous request
	 */
	protected native int resolvePath_nativeAsync(int requestId,Object callback,String source,List<String> sources);

	/**
	 * resolveURI_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param uri Type:definitions.types.URI item's URI.
	 * @return the ID of the asynchronous request
	 */
	protected native int resolveURI_nativeAsync(int requestId,Object callback,String uri);

	/**
	 * setLastMofificationDate_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param path Type:definitions.types.Path is path of the item.
	 * @param time Type:definitions.types.long Value indicating last modified date (basicly epoch value, as long).
	 * @return the ID of the asynchronous request
	 */
	protected native int setLastMofificationDate_nativeAsync(int requestId,Object callback,String path,long time);

	/**
	 * truncate_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @param size Type:definitions.types.long Size of the file.
	 * @return the ID of the asynchronous request
	 */
	protected native int truncate_nativeAsync(int requestId,Object callback,int id,long size);

	/**
	 * waitForSynchronized_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param fileId Type:definitions.types.int File handle.
	 * @param timeoutInMs Type:definitions.types.int Timeout.
	 * @return the ID of the asynchronous request
	 */
	protected native int waitForSynchronized_nativeAsync(int requestId,Object callback,int fileId,int timeoutInMs);

	/**
	 * write_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param id Type:definitions.types.int File handle.
	 * @param position Type:definitions.types.long Position where to write inside the file to write.
	 * @param data Type:definitions.types.ByteString Data to write.
	 * @return the ID of the asynchronous request
	 */
	protected native int write_nativeAsync(int requestId,Object callback,int id,long position,ByteBuffer data);

	/**
	 * xcopy_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param source Type:definitions.types.Path is the base directory containing the items to copy.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to copy. If this list is empty, the method recursively copy the directory 'source'. If 'sources' is not empty, the method copy only the listed items and not 'source' itself.
	 * @param destination Type:definitions.types.Path is the destination directory where the items are copied.
	 * @param conflictStrategy Type:com.lanladex.roof.fileio.ConflictStrategy defines how conflict are managed. See {@link ConflictStrategy}
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return the ID of the asynchronous request
	 */
	protected native int xcopy_nativeAsync(int requestId,Object callback,String source,List<String> sources,String destination,ConflictStrategy conflictStrategy,String enableStats);

	/**
	 * xdelete_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param source Type:definitions.types.Path is the directory containing the items to delete.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to delete. If the list is empty, all the content of 'source' should be deleted and not the directory 'source' itself.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return the ID of the asynchronous request
	 */
	protected native int xdelete_nativeAsync(int requestId,Object callback,String source,List<String> sources,String enableStats);

	/**
	 * xmove_nativeAsync - Roof Asynchronous method
	 * @param requestId the ID of the asynchronous request
	 * @param callback the method that will be invoked when the request is done
	 * @param source Type:definitions.types.Path is the source directory containing the items to move.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to move. If the list is empty, all the content of 'source' should be moved and not the directory 'source' itself.
	 * @param destination Type:definitions.types.Path is the destination directory where the items are moved.
	 * @param conflictStrategy Type:com.lanladex.roof.fileio.ConflictStrategy overwrite the specified enum.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return the ID of the asynchronous request
	 */
	protected native int xmove_nativeAsync(int requestId,Object callback,String source,List<String> sources,String destination,ConflictStrategy conflictStrategy,String enableStats);
    /**************************************************************************************************
     * NATIVE SYNCHRONOUS METHODS
     **************************************************************************************************/
	/**
	 * Synchronous cancelJob_native
	 * @param path Type:definitions.types.Path is the path of the operation to cancel.
	 */
	protected native void cancelJob_native(String path);

	/**
	 * Synchronous clearJob_native
	 * @param path Type:definitions.types.Path is the path of the operation to clear.
	 */
	protected native void clearJob_native(String path);

	/**
	 * Synchronous closeAllFiles_native
	 */
	protected native void closeAllFiles_native();

	/**
	 * Synchronous closeEnumeration_native
	 * @param id Type:definitions.types.int Enumeration handle.
	 */
	protected native void closeEnumeration_native(int id);

	/**
	 * Synchronous close_native
	 * @param id Type:definitions.types.int File handle.
	 */
	protected native void close_native(int id);

	/**
	 * Synchronous createFile_native
	 * @param parent Type:definitions.types.Path is parent directory.
	 * @param name Type:definitions.types.String is name of the file to create.
	 * @return Type:definitions.types.Path file path created.
	 */
	protected native String createFile_native(String parent,String name);

	/**
	 * Synchronous createFolder_native
	 * @param parent Type:definitions.types.Path is parent directory.
	 * @param name Type:definitions.types.String is name of the folder to create.
	 * @return Type:definitions.types.Path folder path created.
	 */
	protected native String createFolder_native(String parent,String name);

	/**
	 * Synchronous deleteAll_native
	 * @param path Type:definitions.types.Path is path of the folder.
	 */
	protected native void deleteAll_native(String path);

	/**
	 * Synchronous deleteItem_native
	 * @param path Type:definitions.types.Path is path of the item.
	 */
	protected native void deleteItem_native(String path);

	/**
	 * Synchronous destroy_native
	 * @param id Type:definitions.types.int File handle.
	 * @param zero Type:definitions.types.int Unused.
	 * @return Type:definitions.types.boolean always false.
	 */
	protected native boolean destroy_native(int id,int zero);

	/**
	 * Synchronous enumerateChildren2_native
	 * @param path Type:definitions.types.Path is the path of the item.
	 * @param order The order command is used to sort the results according to the specified attributes.
	 * @return Type:definitions.types.EnumHandle Enumeration handle.
	 */
	protected native EnumHandle enumerateChildren2_native(String path,Order order);

	/**
	 * Synchronous enumerateChildren_native
	 * @param path Type:definitions.types.Path is directory path.
	 * @return Type:definitions.types.int enumeration handle.
	 */
	protected native int enumerateChildren_native(String path);

	/**
	 * Synchronous exists_native
	 * @param path Type:definitions.types.Path is item path.
	 * @return Type:definitions.types.boolean true if the file exists, false otherwise.
	 */
	protected native boolean exists_native(String path);

	/**
	 * Synchronous findChild_native
	 * @param parent Type:definitions.types.Path is the parent path.
	 * @param nameOfChild Type:definitions.types.String children name.
	 * @return Type:definitions.types.Path the children path if it exists, an unknown path otherwise.
	 */
	protected native String findChild_native(String parent,String nameOfChild);

	/**
	 * Synchronous flush_native
	 * @param id Type:definitions.types.int Enumeration handle.
	 */
	protected native void flush_native(int id);

	/**
	 * Synchronous getAttributes2_native
	 * @param path Type:definitions.types.Path is the path of the item.
	 * @return Type:structures.FileAttributes2 The request path properties as a FileAttributes2 structure.
	 */
	protected native FileAttributes2 getAttributes2_native(String path);

	/**
	 * Synchronous getAttributes_native
	 * @param path Type:definitions.types.Path is path of the item.
	 * @return Type:structures.FileAttributes The request path properties as a FileAttributes structure (each field set to none for perfomance reason).
	 */
	protected native FileAttributes getAttributes_native(String path);

	/**
	 * Synchronous getChildrenCount_native
	 * @param path Type:definitions.types.Path is item path.
	 * @return Type:definitions.types.int number of sub-directories.
	 */
	protected native int getChildrenCount_native(String path);

	/**
	 * Synchronous getContentSize_native
	 * @param id Type:definitions.types.int File handle.
	 * @return Type:definitions.types.long file length, in bytes.
	 */
	protected native long getContentSize_native(int id);

	/**
	 * Synchronous getJobStatus_native
	 * @param path Type:definitions.types.Path is the path to check the current status.
	 * @return Type:structures.JobStatus Current status of the job.
	 */
	protected native JobStatus getJobStatus_native(String path);

	/**
	 * Synchronous getName_native
	 * @param path Type:definitions.types.Path is path of the file or folder.
	 * @return Type:definitions.types.String name of the file or folder.
	 */
	protected native String getName_native(String path);

	/**
	 * Synchronous getNextChildrenWithAttributes2_native
	 * @param id Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return Type:list.structures.FileAttributes2 List of items.
	 */
	protected native List<FileAttributes2> getNextChildrenWithAttributes2_native(int id,int count);

	/**
	 * Synchronous getNextChildrenWithAttributes_native
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return Type:list.structures.FileAttributes List of items.
	 */
	protected native List<FileAttributes> getNextChildrenWithAttributes_native(int handle,int count);

	/**
	 * Synchronous getNextChildren_native
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @param count Type:definitions.types.int Max Number of items to return.
	 * @return Type:list.definitions.types.String List of item names.
	 */
	protected native List<String> getNextChildren_native(int handle,int count);

	/**
	 * Synchronous getParent_native
	 * @param path Type:definitions.types.Path is item's path.
	 * @return Type:definitions.types.Path the path.
	 */
	protected native String getParent_native(String path);

	/**
	 * Synchronous getPath_native
	 * @param path Type:definitions.types.Path is file path.
	 * @return Type:list.definitions.types.String list of folder names.
	 */
	protected native List<String> getPath_native(String path);

	/**
	 * Synchronous getStatus_native
	 * @param handle Type:definitions.types.int Enumeration handle.
	 * @return Type:enumerations.WriteStatus represents the status for a file write handle.
	 */
	protected native WriteStatus getStatus_native(int handle);

	/**
	 * Synchronous getURI_native
	 * @param path Type:definitions.types.Path is the item path.
	 * @return Type:definitions.types.URI The item's URI.
	 */
	protected native String getURI_native(String path);

	/**
	 * Synchronous listJobs_native
	 * @return Type:list.structures.JobStatus List of currently running jobs.
	 */
	protected native List<JobStatus> listJobs_native();

	/**
	 * Synchronous move_native
	 * @param from Type:definitions.types.Path is initial item path.
	 * @param to Type:definitions.types.Path is item new location path.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 */
	protected native String move_native(String from,String to,String enableStats);

	/**
	 * Synchronous open_native
	 * @param path Type:definitions.types.Path is item path.
	 * @param mode Type:structures.ModeOpen Describe access mode/How to create the file.
	 * @return Type:definitions.types.int File handle.
	 */
	protected native int open_native(String path,ModeOpen mode);

	/**
	 * Synchronous orderBy_native
	 * @param enumerationId Type:definitions.types.int Enumeration ID.
	 * @param order A possible common use case is to stream enumeration and order based on file type in order to rapidly browse folders with files
	 */
	protected native void orderBy_native(int enumerationId,Order order);

	/**
	 * Synchronous read_native
	 * @param id Type:definitions.types.int File handle.
	 * @param position Type:definitions.types.long Position where to read inside the file to read.
	 * @param offset Type:definitions.types.int The offset in bytes at which the read data is to be stored (in dest buffer).
	 * @param size Type:definitions.types.int Number of bytes to read.
	 * @param dest Type:definitions.types.ByteString the buffer to read to.
	 * @return Type:definitions.types.ByteString dest, modified to have at its end the 'size' bytes that have been read.
	 */
	protected native ByteBuffer read_native(int id,long position,int offset,int size,ByteBuffer dest);

	/**
	 * Synchronous resolvePath_native
	 * @param source Type:definitions.types.Path is the source directory containing the items to move.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to move. If the list is empty, all the content of 'source' should be moved and not the directory 'source' itself.
	 * @return Type:definitions.types.Path Destination directory where the items are moved.
	 */
	protected native String resolvePath_native(String source,List<String> sources);

	/**
	 * Synchronous resolveURI_native
	 * @param uri Type:definitions.types.URI item's URI.
	 * @return Type:definitions.types.Path the path.
	 */
	protected native String resolveURI_native(String uri);

	/**
	 * Synchronous setLastMofificationDate_native
	 * @param path Type:definitions.types.Path is path of the item.
	 * @param time Type:definitions.types.long Value indicating last modified date (basicly epoch value, as long).
	 */
	protected native void setLastMofificationDate_native(String path,long time);

	/**
	 * Synchronous truncate_native
	 * @param id Type:definitions.types.int File handle.
	 * @param size Type:definitions.types.long Size of the file.
	 */
	protected native void truncate_native(int id,long size);

	/**
	 * Synchronous waitForSynchronized_native
	 * @param fileId Type:definitions.types.int File handle.
	 * @param timeoutInMs Type:definitions.types.int Timeout.
	 */
	protected native void waitForSynchronized_native(int fileId,int timeoutInMs);

	/**
	 * Synchronous write_native
	 * @param id Type:definitions.types.int File handle.
	 * @param position Type:definitions.types.long Position where to write inside the file to write.
	 * @param data Type:definitions.types.ByteString Data to write.
	 */
	protected native void write_native(int id,long position,ByteBuffer data);

	/**
	 * Synchronous xcopy_native
	 * @param source Type:definitions.types.Path is the base directory containing the items to copy.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to copy. If this list is empty, the method recursively copy the directory 'source'. If 'sources' is not empty, the method copy only the listed items and not 'source' itself.
	 * @param destination Type:definitions.types.Path is the destination directory where the items are copied.
	 * @param conflictStrategy Type:com.lanladex.roof.fileio.ConflictStrategy defines how conflict are managed. See {@link ConflictStrategy}
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return Type:definitions.types.Path Destination directory where the items should be copied.
	 */
	protected native String xcopy_native(String source,List<String> sources,String destination,ConflictStrategy conflictStrategy,String enableStats);

	/**
	 * Synchronous xdelete_native
	 * @param source Type:definitions.types.Path is the directory containing the items to delete.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to delete. If the list is empty, all the content of 'source' should be deleted and not the directory 'source' itself.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return Type:definitions.types.Path Path that is used to follow the progress of the current deletion.
	 */
	protected native String xdelete_native(String source,List<String> sources,String enableStats);

	/**
	 * Synchronous xmove_native
	 * @param source Type:definitions.types.Path is the source directory containing the items to move.
	 * @param sources Type:list.definitions.types.Path is a list of relative paths (to 'source') of items to move. If the list is empty, all the content of 'source' should be moved and not the directory 'source' itself.
	 * @param destination Type:definitions.types.Path is the destination directory where the items are moved.
	 * @param conflictStrategy Type:com.lanladex.roof.fileio.ConflictStrategy overwrite the specified enum.
	 * @param enableStats Type:definitions.types.String is the optional name of the hit event, if it exists. This allows to activate the collection of statistics concerning the current method. If the value is 'null' or empty, no statistics are collected.
	 * @return Type:definitions.types.Path Destination directory where the items are moved.
	 */
	protected native String xmove_native(String source,List<String> sources,String destination,ConflictStrategy conflictStrategy,String enableStats);

}
