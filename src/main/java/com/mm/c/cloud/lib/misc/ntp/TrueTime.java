/*
 * Singleton clock that reads from the first initialized source among server, system, SNTP and web
 * providers. sync posts one background task that runs an NTP request and then a web request, and
 * each failed request reschedules itself every five minutes until it succeeds. A successful NTP
 * fetch or a pushed server time also feeds the system provider.
 */
package com.mm.c.cloud.lib.misc.ntp;

import com.mm.c.cloud.lib.logger.LogUtils;
import com.mm.c.cloud.lib.misc.TortoiseWork;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TrueTime
{
    private static final String TAG = TrueTime.class.getSimpleName();

    private static TrueTime INSTANCE = new TrueTime();

    public static void init()
    {
        INSTANCE.sync();
    }

    public static TrueTime getInstance()
    {
        return INSTANCE;
    }

    private SystemTimeProvider mSystem = new SystemTimeProvider();
    private ServerTimeProvider mServer = new ServerTimeProvider();
    private SntpTimeProvider mSntp = new SntpTimeProvider();
    private WebTimeProvider mWeb = new WebTimeProvider();

    private TrueTime()
    {
    }

    public Date now()
    {
        return new Date(currentTimeMillis());
    }

    /**
     * Priority is server, system, SNTP, then web; with none initialized it still returns the
     * system provider's value.
     */
    public long currentTimeMillis()
    {
        if (mServer.wasInitialized())
        {
            return mServer.currentTimeMillis();
        }
        else if (mSystem.wasInitialized())
        {
            return mSystem.currentTimeMillis();
        }
        else if (mSntp.wasInitialized())
        {
            return mSntp.currentTimeMillis();
        }
        else if (mWeb.wasInitialized())
        {
            return mWeb.currentTimeMillis();
        }

        return mSystem.currentTimeMillis();
    }

    /**
     * Unlike currentTimeMillis, system and SNTP outrank server here, and 0 signals that no source
     * has synced yet.
     */
    public long trueTimeOrZero()
    {
        if (mSystem.wasInitialized())
        {
            return mSystem.currentTimeMillis();
        }
        else if (mSntp.wasInitialized())
        {
            return mSntp.currentTimeMillis();
        }
        else if (mServer.wasInitialized())
        {
            return mServer.currentTimeMillis();
        }
        else if (mWeb.wasInitialized())
        {
            return mWeb.currentTimeMillis();
        }

        return 0;
    }

    public void sync()
    {
	    // Both requests run in one task on the TortoiseWork queue, so ntpSync returns, with any
	    // retry posted, before webSync starts.
	    TortoiseWork.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                ntpSync();
                webSync();
            }
        });
    }

    public void ntpSync(){
        LogUtils.printfThreadInfo(TAG, "TrueTimeInit_ntpSync");
        if (mSntp.requestNtpTime())
        {
            mSystem.setSystemTime(mSntp.currentTimeMillis());
        }
        else
        {
	        // The retry is re-posted instead of looping, so each attempt runs as a separate
	        // delayed task.
	        TortoiseWork.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ntpSync();
                }
            }, TimeUnit.MINUTES.toMillis(5));
        }
    }

    public void webSync(){
        LogUtils.printfThreadInfo(TAG, "TrueTimeInit_webSync");
        if (!mWeb.requestWebTime())
        {
	        TortoiseWork.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    webSync();
                }
            }, TimeUnit.MINUTES.toMillis(5));
        }
    }

    public void updateServerTime(long time)
    {
        // Feeds the same time to both providers that the two lookup methods consult first.
        mServer.setServerTime(time);
        mSystem.setSystemTime(time);
    }
}
