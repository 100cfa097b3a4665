// Stand-in for the Xiaomi push SDK's Logger: the push client writes its log through the logger set.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static synchronized void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static synchronized void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
