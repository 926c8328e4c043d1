/*
 * Batches queued events, sends them through the core's API manager, and retries failed batches
 * after a delay. appendEvent puts a DataModel on a static queue and wakes the manager registered
 * by the most recent constructor call. That manager moves up to fetchMax items into sendingBuffer
 * and hands them to the HTTP client, with itself as the listener. The state goes from STOPPED to
 * IDLE in start, then to SENDING in work, then back to IDLE on success or to WAITING_FOR_RESENDING
 * on failure, where a one-shot timer calls work again. start must run before anything is sent,
 * since it creates sendingBuffer and leaves STOPPED.
 */
package com.elbelor.sdk;

import com.elbelor.sdk.event.DataModel;
import com.elbelor.sdk.system.SystemInfo;
import com.elbelor.sdk.util.VPLog;
import com.elbelor.sdk.util.vphttpclient.IResponseListener;
import com.elbelor.sdk.util.vphttpclient.IVPHttpClient;
import com.elbelor.sdk.util.vphttpclient.Response;
import com.elbelor.sdk.util.vphttpclient.ResponseSimpleListener;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class EventManager extends ResponseSimpleListener {

	/**
	 * Values held in currentState; the two name methods below turn them into log labels.
	 */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_IDLE = 1;
	public static final int STATE_SENDING = 2;
	public static final int STATE_WAITING_FOR_RESENDING = 3;

	/**
	 * Gives null for any value outside the four states, where getStateString gives "UNKNOWN".
	 */
	public static String getStateName(int state) {
		String result = null;
		switch (state) {
		case STATE_STOPPED:
			result = "STATE_STOPPED"; break;
		case STATE_IDLE:
			result = "STATE_IDLE"; break;
		case STATE_SENDING:
			result = "STATE_SENDING"; break;
		case STATE_WAITING_FOR_RESENDING:
			result = "STATE_WAITING_FOR_RESENDING"; break;
		default:
			break;
		}

		return result;
	}

	/**
	 * When false, appends and failures only queue items and no retry timer is set, so nothing is
	 * sent until work is called directly.
	 */
	private boolean autoWork = true;

	private static final String TAG = "EventManager";

	/**
	 * Held weakly so the static appendEvent does not keep a manager alive; each constructor call
	 * replaces it.
	 */
	private static WeakReference<EventManager> instance = null;

	/**
	 * Static, so events appended before any manager exists wait here until start triggers a send.
	 */
	private static ConcurrentLinkedQueue<DataModel> queue = new ConcurrentLinkedQueue<DataModel>();
	/**
	 * Holds the batch in flight; it is null before start and after stop.
	 */
	private ConcurrentLinkedQueue<DataModel> sendingBuffer;
	private IVPHttpClient currentClient = null;
	private WeakReference<ElbeLorCore> core;

	private AtomicInteger currentState = new AtomicInteger(STATE_STOPPED);
	private IResponseListener responseListener = null;
	private SystemInfo systemInfo = null;
	
	/**
	 * Milliseconds handed to Timer.schedule before a retry.
	 */
	private int retryInterval = 0;
	/**
	 * Highest retry count an item may reach and still be requeued.
	 */
	private int retryMax = 0;
	/**
	 * Largest batch that work moves from the queue into sendingBuffer.
	 */
	private int fetchMax= 0;

	private Timer timer;
	// Guards timer, which app threads, the retry timer and the client's callback all set. Nothing
	// else is locked while it is held.
	private final Object timerLock = new Object();
	
	private AtomicInteger successCount = new AtomicInteger(0);

	/**
	 * Counts appends and wraps to 0 once it passes 100000, so 100000 becomes 100001 and then 0.
	 */
	private int workCount = 0;

	public int getWorkCount() {
		return workCount;
	}

	public void increaseWorkCount() {
		workCount++;
		if(workCount > 100000) {
			workCount = 0;
		}
	}
	

	/**
	 * startTimer calls this while already holding timerLock; Java monitors are reentrant, so the
	 * nested lock does not block.
	 */
	private void clearTimer(){
		VPLog.v(EventManager.TAG, "	clearTimer");
		synchronized (timerLock) {
			if(timer != null){
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}
	}
	
	/**
	 * Reads the config through the new weak reference at once, so core must be alive here.
	 */
	protected EventManager(ElbeLorCore core) {		
		this.core = new WeakReference<ElbeLorCore>(core);
		this.responseListener = this;
		systemInfo = SystemInfo.createSystemInfoInstance(core.getApplicationContext());
		retryInterval =  this.core.get().getConfig().getInt("EventRetryInterval");
		retryMax = this.core.get().getConfig().getInt("EventRetryMax");
		fetchMax = this.core.get().getConfig().getInt("EventFetchMax");
		instance = new WeakReference<EventManager>(this);
	}

	public IVPHttpClient getCurrentClient() {
		return currentClient;
	}

	public int getCurrentState() {
		return currentState.get();
	}

	public ConcurrentLinkedQueue<DataModel>  getSendingBuffer() {
		return sendingBuffer;
	}

	public AtomicInteger getSuccessCount() {
		return successCount;
	}

	public boolean isAutoWork() {
		return autoWork;
	}

	/**
	 * Cancels any pending retry so a new event triggers an immediate send attempt; work(true) also
	 * moves a waiting manager back to IDLE.
	 */
	public boolean notifyDataAppended() {
		if(!isAutoWork()){
			return false;
		}

		VPLog.v(EventManager.TAG, "	notifyDataAppended");
	
		clearTimer();
		return work(true);
	}
	
	@Override
	public void onFail(IVPHttpClient client, Response response) {
		VPLog.v(EventManager.TAG, "	onSendFail : : -> STATE_WAITING_FOR_RESENDING ");

		// The answer to a batch that was in flight when stop() ran finds the manager stopped.
		if (getCurrentState() == STATE_STOPPED) {
			return;
		}
		
		if(response != null){
			VPLog.v(EventManager.TAG, "	reason : " + response.getCode() + " " + response.getMessage() + " "); 
		}
		
		// With retryMax 3, an item whose count rises to 4 is dropped. Other items go back on the
		// tail of the queue, behind newer events.
		if(sendingBuffer != null){
			for (DataModel dataModel : sendingBuffer) {
				dataModel.increaseRetryCount();
				if(dataModel.getRetryCount() <= retryMax){
					queue.add(dataModel);
				}else{
					VPLog.v(EventManager.TAG, dataModel + " is over retry count.");
				}
			}
			sendingBuffer.clear();
		}

		setCurrentState(STATE_WAITING_FOR_RESENDING);	

		if(this.isAutoWork()) {
			startTimer();
		}
	}

	@Override
	public void onSuccess(IVPHttpClient client, Response response) {	
		VPLog.v(EventManager.TAG, "onSuccess");

		// stop() has dropped the buffer of a batch that was still in flight.
		if (getCurrentState() == STATE_STOPPED) {
			return;
		}
		
		// After-actions run on the client's callback thread, in batch order.
		for(DataModel dataModel : sendingBuffer) {
			VPLog.v(EventManager.TAG, "try AfterAction : " + dataModel.toString());
			if(dataModel.getAfterAction() != null){
				VPLog.v(EventManager.TAG, "do AfterAction");
				dataModel.getAfterAction().run();
			}else{
				VPLog.v(EventManager.TAG, "AfterAction is null");
			}			
		}
		
		sendingBuffer.clear();

		//accumulate success count
		successCount.incrementAndGet();

		setCurrentState(STATE_IDLE);
		
		// wake to handle remaining events in queue
		if (isAutoWork() && queue.size() > 0) {
			work(true);
		} else {
			setCurrentState(STATE_IDLE);
		}
	}

	/**
	 * The event is queued even when no live manager exists; it then waits for the next start or
	 * append.
	 */
	public static void appendEvent(DataModel dataModel) {

		VPLog.d(TAG, "appendEvent : " + dataModel.toString());
		queue.add(dataModel);

		if(EventManager.instance != null && EventManager.instance.get() != null) {
			EventManager.instance.get().increaseWorkCount();
			EventManager.instance.get().notifyDataAppended();			
		}
	}

	public void setAutoWork(boolean isAutoWork){
		autoWork = isAutoWork;
	}

	/**
	 * Setting the state is not atomic with any earlier check; callers hold the currentState lock
	 * where that matters.
	 */
	public void setCurrentState(int currentState) {

		VPLog.v(EventManager.TAG, getStateName(this.currentState.get()) + " -> " + getStateName(currentState));
		this.currentState.set(currentState);
	}

	public int size() {
		return queue.size();
	}

	/**
	 * The currentState lock serializes this with stop and with the state change in work. A second
	 * start does nothing because the state is no longer STOPPED.
	 */
	public void start() {
		synchronized (currentState) {
			if(currentState.get() == STATE_STOPPED) {
				sendingBuffer = new ConcurrentLinkedQueue<DataModel>();
				setCurrentState(STATE_IDLE);
				notifyDataAppended();
			}
		}
	}
	
	/**
	 * Clearing first leaves at most one retry pending; the task runs once on the timer's own
	 * thread.
	 */
	private void startTimer(){

		synchronized (timerLock) {
			clearTimer();
			timer = new Timer("RESENDER");
			timer.schedule(new TimerTask() {			
				@Override
				public void run() {
					VPLog.i(TAG, "RETRY TO SEND");

					// Cleared before work so that a failure inside work can schedule a fresh
					// timer.
					clearTimer();

					work(true);					
				}
			}, retryInterval);
		}
	}

	/**
	 * Clears the shared static queue, so every waiting event is lost. A batch already in flight is
	 * not cancelled; its callback finds STOPPED and returns.
	 */
	public void stop() {
		synchronized (currentState) {
			if(currentState.get() != STATE_STOPPED){
				clearTimer();
				setCurrentState(STATE_STOPPED);
				queue.clear();
				sendingBuffer = null;
			}
		}
	}

	private String getStateString(int currentState) {
		String currentStateString = "";
		switch (currentState) {
		case STATE_STOPPED:
			currentStateString = "STATE_STOPPED";						
			break;
		case STATE_IDLE:
			currentStateString = "STATE_IDLE";	
			break;
		case STATE_SENDING:
			currentStateString = "STATE_SENDING";	
			break;
		case STATE_WAITING_FOR_RESENDING:
			currentStateString = "STATE_WAITING_FOR_RESENDING";
			break;					
		default:
			currentStateString = "UNKNOWN";
			break;
		}

		return currentStateString;
	}

	/**
	 * Returns true once it has claimed SENDING and the network is reachable. With isIndexing
	 * false, a manager waiting to resend returns false here.
	 */
	public synchronized boolean work(boolean isIndexing){
		VPLog.v(TAG, "CurrentState : " + getStateString(getCurrentState()) + " queueSize:" + queue.size());
	
		if(queue.size() == 0){
			//nothing to do
			return false;
		}
		
		synchronized (currentState) {
			//if sender just waked up
			if(isIndexing && getCurrentState() == STATE_WAITING_FOR_RESENDING) {
				setCurrentState(STATE_IDLE);
			}
	
			if(getCurrentState() != STATE_IDLE) {
				//other work is already on the move
				//it will handle the remaining work
				return false;
			} 

			//now start working
			setCurrentState(STATE_SENDING);	
		}
		
		// Offline counts as a failed send. The buffer is empty at this point, so no retry count
		// grows; queued items stay queued and the retry timer starts.
		if(systemInfo.getCurrentReachabilityStatus() == SystemInfo.REACHABILITY_STATUS_NOT_REACHABLE){
			onFail(null,null);
			return false;
		}

		if(core.get() != null){			
			// With fetchMax 50 and 120 queued items, 50 are sent and onSuccess picks up the
			// remaining 70.
			for(int i=0; i< fetchMax; i++) {
				DataModel dataModel = queue.poll();
				if (dataModel != null) {
					sendingBuffer.offer(dataModel);

					VPLog.d(TAG, "sending : " + dataModel.toString());
				}else {
					break;
				}
			}

			if(sendingBuffer.size() > 0){					
				// The client is kept for getCurrentClient, and its result reaches onSuccess or
				// onFail through responseListener.
				currentClient = core.get().getApiManager().sendDataModelList(sendingBuffer, null, responseListener);
			}
		}

		return true;
	}
	
	@Override
	protected void finalize() throws Throwable {		
		VPLog.v(TAG, "EventManager Destroyed");
		super.finalize();
	}
}
