/*
 * Runs as a foreground service whose worker thread checks the timer folder once a second. Each
 * file there holds five fields: two experiment IDs, a name, a step number and a due time. When a
 * file's due time is reached, the thread posts a step-complete notification and deletes the file.
 * A repeated start command reuses a worker that is still alive instead of starting a second one.
 * The loop ends, and the service stops itself, when the folder listing is null or empty; onDestroy
 * also ends it by clearing flag and interrupting the thread.
 */
package com.lanritor.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanritor.R;
import com.lanritor.bean.TimerBean;
import com.lanritor.experiment.StartExperimentActivity;
import com.lanritor.helper.TimerHelper;
import com.lanritor.util.FileUtil;
import com.lanritor.util.StringUtil;

import java.io.File;

public class TimerService extends Service
{
	/**
	 * 通知的ID
	 */
	public static int notification_ID = 1001;
	
	/**
	 * 通知栏消息管理
	 */
	private NotificationManager manager;
	
	/**
	 * Written by the worker thread just before sendNotification reads it; it carries the parsed
	 * timer file into that method.
	 */
	private TimerBean currTimer;
	
	/**
	 * Volatile because the worker thread reads it while onDestroy clears it on the main thread.
	 */
	private volatile boolean flag = true;
	
	private Thread worker;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// The service is only started, never bound.
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{	
		/** 前台服务通知 */
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(getString(R.string.timer_service));
		builder.setContentText(getString(R.string.timer_service_confirm));
		// Tapping the foreground notification re-sends this service's start intent, or a plain one
		// when the system restarts the sticky service with a null intent.
		PendingIntent pintent = PendingIntent.getService(this, 0,
				intent != null ? intent : new Intent(this, TimerService.class), 0);
		builder.setContentIntent(pintent);
		Notification notification = builder.build();
		// startId is used as the notification ID; it is at least 1, so it meets startForeground's
		// non-zero requirement.
		startForeground(startId, notification);
		
		// Only one poller may scan the folder, so a live worker is kept as it is.
		if(worker != null && worker.isAlive())
		{
			return START_STICKY;
		}
		// A previous worker may have left flag false, so it is reset before the new loop starts.
		flag = true;
		worker = new Thread()
		{
			public void run()
			{
				// flag becomes false when the folder is gone or empty, or when the service is
				// destroyed, and the loop then ends for good.
				while(flag)
				{
					try
					{
						// The interrupt from onDestroy usually lands here, and the break then ends
						// the loop.
						sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
						break;
					}
					// 获取定时专用文件夹内容
					File[] files = FileUtil.getFiles(TimerHelper.TIMER_SAVE_PATH);
					if(files == null)
					{
						flag = false;
						stopSelf();
						break;
					}
					int length = files.length;
					if(length <= 0)
					{
						flag = false;
						stopSelf();
						break;
					}
					for(int i = 0; i < length; i++)
					{
						File file = files[i];
						String[] content = FileUtil.getArrayStr(file);
						// Files without exactly five fields are skipped but not deleted, so they
						// are read again every second.
						if(content == null || content.length != 5)
						{
							continue;
						}
						String currTime = StringUtil.getStringDayHasSecond();
						
						if(currTime.equals(content[4]) || StringUtil.compare_date2(currTime, content[4]))
						{
							TimerBean timer = new TimerBean();
							timer.setMyExpID(content[0]);
							timer.setExpInstructionID(content[1]);
							timer.setName(content[2]);
							// Field 3 must parse as an integer step number.
							timer.setStepNum(Integer.valueOf(content[3]));
							timer.setTime(content[4]);
							currTimer = timer;
							sendNotification();
							// The file is deleted after notifying, so each timer fires only once.
							FileUtil.deleteFile(file);
						}
					}
				}
			}
		};
		worker.start();
		return START_STICKY;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// sendNotification depends on this manager, so it must be set before onStartCommand starts
		// the worker.
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		flag = false;
		if(worker != null)
		{
			worker.interrupt();
		}
		// Passing true also removes the foreground notification.
		stopForeground(true);
	}
	
	/**
	 * 发送通知
	 */
	@SuppressLint("NewApi") private void sendNotification()
	{
		// The extras reopen the saved experiment. Request code 0 with FLAG_UPDATE_CURRENT reuses
		// one PendingIntent, and its extras are replaced by the latest timer's.
		Intent intent = new Intent(this, StartExperimentActivity.class);
		intent.putExtra("expInstructionID", currTimer.getExpInstructionID());
		intent.putExtra("experimentName", currTimer.getName());
		intent.putExtra("myExpID", currTimer.getMyExpID());
		intent.putExtra("isNewExperiment", false);	// 带入的参数(非新实验)
		//建立PendingIntent
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		//建立Notification
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker(getString(R.string.exp_notification));
		//设置发出通知的时间
		builder.setWhen(System.currentTimeMillis());
		//设置通知的标题
		builder.setContentTitle(getString(R.string.step_complete_notification));
		//设置通知的内容
		builder.setContentText(currTimer.getName() + "\n"
					+ "第" + currTimer.getStepNum() + "步已完成，请查看");
		//设置通知的事件消息
		builder.setContentIntent(pendingIntent);
		//向通知添加声音、闪灯和振动效果
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setDefaults(Notification.DEFAULT_VIBRATE);//添加振动
		builder.setDefaults(Notification.DEFAULT_ALL);
		Notification notification = builder.getNotification();

		//点击之后自动取消
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		//发送通知
		manager.notify(notification_ID, notification);
	}
}
