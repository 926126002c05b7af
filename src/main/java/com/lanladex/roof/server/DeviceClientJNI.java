/*
 * Wraps a native device client behind one of two threading modes chosen at construction. In strict
 * single-thread mode the constructing thread initializes the native side, and each public call
 * runs its native method directly on the caller's thread. Otherwise a DeviceClientPump thread
 * initializes the native side and runs every queued native call in order, while callers block on a
 * latch until their task has run. Native results are integer codes: nonzero session results and
 * negative status results become DeviceClientException, and a session without a resolved host
 * address becomes DeviceClientNoAddressException. destroy either disposes native state directly or
 * stops the pump, which drains its queue before disposing.
 */
package com.lanladex.roof.server;

import com.lanladex.device.DeviceId;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

public class DeviceClientJNI
{
    public static native void registerRoofExternalThread();

    public static native void unregisterRoofExternalThread();

    private static final boolean ENABLE_THREAD_ASSERT = true;

    /**
     * Fixed at construction; every public method branches on it to choose between a direct native
     * call and a task handed to the pump.
     */
    private final boolean strictSingleThreadMode;

    /**
     * Reset to 0 by destroyInternal once disposeNative has returned.
     */
    protected long clientPointer;

    private final Thread strictSingleThread;
    /**
     * Created only outside strict mode, and every use of it sits in a non-strict branch, so it is
     * not dereferenced while null.
     */
    private DeviceClientPump pump;

    public DeviceClientJNI(boolean strictSingleThreadMode)
    {
        // Delegates with a null address, so no device server is set and the port value 0 is
        // ignored.
        this(strictSingleThreadMode,null,(short)0);
    }
    
    public DeviceClientJNI(boolean strictSingleThreadMode, InetAddress addr, short port)
    {
        this.strictSingleThreadMode = strictSingleThreadMode;
        if (strictSingleThreadMode)
        {
            // In strict mode init runs synchronously here with isPumpThread false, so the native
            // side is ready when the constructor returns.
            strictSingleThread = Thread.currentThread();
            init(false);
        }
        else
        {
            strictSingleThread = null;
            // The pump constructor starts the thread, which calls init(true) itself; this
            // constructor does not wait for that to finish.
            this.pump = new DeviceClientPump();
        }
        
        if(addr!=null){
            System.out.println("Init, now set addy "+addr+" and port "+port);
            if (strictSingleThreadMode)
            {
                setDeviceServerNative(addr, port);
            }
            else
            {
                // Copied into finals so the anonymous Runnable can capture them.
                final InetAddress host = addr;
                final short hostPort = port;
                // The pump runs init before taking any task, so this setDeviceServerNative call
                // always follows native init; the constructor returns without waiting for it.
                pump.serviceIt(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setDeviceServerNative(host, hostPort);
                    }
                });
            }
        }
    }
    
    /**
     * In strict mode native state is disposed at once on the calling thread; otherwise the pump is
     * only signalled and disposes after finishing its queued tasks, so destroy can return before
     * disposal happens.
     */
    public void destroy()
    {
        if (strictSingleThreadMode)
        {
            destroyInternal(false);
        }
        else
        {
            pump.stopPump();
        }
    }

    /**
     * The isPumpThread flag tells the native dispose which thread context it runs in, matching the
     * flag that was given to init.
     */
    private void destroyInternal(boolean isPumpThread){
        disposeNative(isPumpThread);
        clientPointer = 0;
    }

    // worker thread that runs all native calls when not in strict single thread mode
    private class DeviceClientPump extends Thread
    {
        /**
         * Guarded by the pump's monitor; once false, serviceIt rejects new tasks and run exits
         * after the queue drains.
         */
        boolean active = true;
        LinkedList<Runnable> queue = new LinkedList<Runnable>();

        public DeviceClientPump()
        {
            start();
        }

        public void stopPump()
        {
            synchronized (this)
            {
                active = false;
                // Wakes the run loop if it is waiting on an empty queue so it sees active turn
                // false.
                notify();
            }
        }

        @Override
        public void run()
        {
            // Native init runs on the pump thread before the monitor is taken, so tasks queued
            // meanwhile just wait in the queue.
            DeviceClientJNI.this.init(true);
            // The monitor is held for the whole loop and released only inside wait, so each task
            // runs while holding it and a concurrent serviceIt blocks until that task finishes or
            // the pump waits again.
            synchronized (this)
            {
                // Keeps running after stopPump while tasks remain, so queued work is drained
                // before disposal; for example, two queued tasks with active false still both run.
                while (active || !queue.isEmpty())
                {
                    while (queue.isEmpty() && active)
                    {
                        try
                        {
                            wait();
                        }
                        catch (InterruptedException ex)
                        {
                            // Restores the interrupt flag and loops back to recheck queue and
                            // active; an interrupt does not end the pump.
                            Thread.currentThread().interrupt();
                        }
                    }
                    // Needed because the inner wait loop also exits when active turns false with
                    // the queue still empty.
                    if (!queue.isEmpty())
                    {
                        queue.removeFirst().run();
                    }
                }
            }
            // Runs on the pump thread after the loop and outside the monitor, so disposal happens
            // on the same thread that ran init.
            destroyInternal(true);
        }

        private void serviceIt(Runnable run)
        {
            synchronized (this)
            {
                // After stopPump, new tasks throw IllegalStateException instead of being queued
                // where no thread would run them.
                if (!active)
                {
                    throw new IllegalStateException("Client destroyed");
                }
                queue.addLast(run);
                notify();
            }
        }

        /**
         * Queues the native call and blocks on the latch; the result code comes back through a
         * one-element array and the session through the object the native call fills, then the
         * same checks as the strict branch of createRelay apply.
         */
        DeviceSession pumpCreateRelay(final DeviceId d) throws DeviceClientException
        {
            final DeviceSession outSession = new DeviceSession();
            final int[] outResult = new int[1];
            final CountDownLatch latch = new CountDownLatch(1);
            serviceIt(new Runnable()
            {
                @Override
                public void run()
                {
                    outResult[0] = createRelaySession(d, outSession);
                    latch.countDown();
                }
            });
            try
            {
                // If this wait is interrupted, the flag is restored and the code reads outResult
                // while it may still be 0, so an unfilled session is then reported as
                // DeviceClientNoAddressException; the queued task still runs later.
                latch.await();
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
            }
            if (outResult[0] != 0)
            {
                throw new DeviceClientException(outResult[0]);
            }
            if (outSession.getHostAddress() == null)
            {
                throw new DeviceClientNoAddressException();
            }
            return outSession;
        }

        /**
         * Same pattern as pumpCreateRelay, running createDirectSession on the pump thread.
         */
        DeviceSession pumpCreateDirect(final DeviceId d) throws DeviceClientException
        {
            final DeviceSession outSession = new DeviceSession();
            final int[] outResult = new int[1];
            final CountDownLatch latch = new CountDownLatch(1);
            serviceIt(new Runnable()
            {
                @Override
                public void run()
                {
                    outResult[0] = createDirectSession(d, outSession);
                    latch.countDown();
                }
            });
            try
            {
                latch.await();
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
            }
            if (outResult[0] != 0)
            {
                throw new DeviceClientException(outResult[0]);
            }
            if (outSession.getHostAddress() == null)
            {
                throw new DeviceClientNoAddressException();
            }

            return outSession;
        }

        /**
         * Blocks until the pump has applied the timeout; an interrupt ends the wait early and
         * restores the flag, but the task still runs in queue order.
         */
        void pumpSetTimeout(final int ms)
        {
            final CountDownLatch latch = new CountDownLatch(1);
            serviceIt(new Runnable()
            {
                @Override
                public void run()
                {
                    setNativeTimeout(ms);
                    latch.countDown();
                }
            });
            try
            {
                latch.await();
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * If the wait is interrupted, it keeps waiting for the native query and then restores the
         * interrupt flag.
         */
        DeviceStatus pumpGetStatus(final DeviceId d) throws DeviceClientException
        {
            final CountDownLatch latch = new CountDownLatch(1);
            final int[] outResult = new int[1];
            serviceIt(new Runnable()
            {
                @Override
                public void run()
                {
                    outResult[0] = getNativeDeviceStatus(d);
                    latch.countDown();
                }
            });
            boolean interrupted = false;
            // Unlike the other pump methods, waiting resumes after each interrupt, so the status
            // is never read before the task has stored it.
            while (latch.getCount() > 0)
            {
                try
                {
                    latch.await();
                }
                catch (InterruptedException ex)
                {
                    interrupted = true;
                }
            }
            if (interrupted)
            {
                Thread.currentThread().interrupt();
            }
            int code = outResult[0];
            return statusFromNativeCallResponse(code);
        }
    }

    /**
     * The value is handed unchanged to setNativeTimeout; in non-strict mode the caller waits until
     * the pump has applied it.
     */
    public void setTimeout(int timeoutMs)
    {
        if (strictSingleThreadMode)
        {
            setNativeTimeout(timeoutMs);
        }
        else
        {
            pump.pumpSetTimeout(timeoutMs);
        }
    }

    /**
     * Fills a fresh session through the native call; a nonzero result is thrown as its code, and a
     * zero result with no host address (DeviceSession.init stores null when the name cannot be
     * resolved) becomes DeviceClientNoAddressException.
     */
    public DeviceSession createDirect(DeviceId deviceID) throws DeviceClientException
    {
        if (strictSingleThreadMode)
        {
            DeviceSession session = new DeviceSession();
            int result = createDirectSession(deviceID, session);
            if (result != 0)
            {
                throw new DeviceClientException(result);
            }
            if (session.getHostAddress() == null)
            {
                throw new DeviceClientNoAddressException();
            }
            return session;
        }
        else
        {
            return pump.pumpCreateDirect(deviceID);
        }
    }

    /**
     * Relay counterpart of createDirect, with the same result and address checks in both modes.
     */
    public DeviceSession createRelay(DeviceId deviceID) throws DeviceClientException
    {
        if (strictSingleThreadMode)
        {
            DeviceSession session = new DeviceSession();
            int result = createRelaySession(deviceID, session);
            if (result != 0)
            {
                throw new DeviceClientException(result);
            }
            if (session.getHostAddress() == null)
            {
                throw new DeviceClientNoAddressException();
            }
            return session;
        }
        else
        {
            return pump.pumpCreateRelay(deviceID);
        }
    }

    public enum DeviceStatus
    {
        Online,
        Offline,
        GreenMode
    }

    /**
     * In non-strict mode the pump returns the raw code and the conversion below happens in
     * pumpGetStatus on the caller's thread.
     */
    public DeviceStatus getStatus(DeviceId id) throws DeviceClientException
    {
        if (strictSingleThreadMode)
        {
            return statusFromNativeCallResponse(getNativeDeviceStatus(id));
        }
        else
        {
            return pump.pumpGetStatus(id);
        }
    }

    // negative native results are error codes, the rest map to a status
    private DeviceStatus statusFromNativeCallResponse(int code) throws DeviceClientException
    {
        // Example: a native result of -5 throws DeviceClientException with code 5, while 1 returns
        // Offline.
        if (code < 0)
        {
            throw new DeviceClientException(-code);
        }
        else
        {
            switch (code)
            {
                case 0:
                    return DeviceStatus.Online;
                case 1:
                    return DeviceStatus.Offline;
                case 2:
                    return DeviceStatus.GreenMode;
                default:
                    // Codes above 2 yield null rather than an exception, so callers can receive a
                    // null status.
                    return null;
            }
        }
    }

    /**
     * Called once per client, either in the strict-mode constructor or at the start of the pump
     * thread, with the flag telling which.
     */
    private native void init(boolean isPumpThread);

    private native void disposeNative(boolean isPumpThread);

    private native void setDeviceServerNative(InetAddress host, int port);

    private native void setNativeTimeout(int timeoutMS);

    private native int createDirectSession(DeviceId deviceID, DeviceSession session);

    private native int createRelaySession(DeviceId deviceID, DeviceSession session);

    private native int getNativeDeviceStatus(DeviceId id);

}
