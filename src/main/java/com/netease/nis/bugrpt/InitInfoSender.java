/*
 * Background thread that posts one start-up payload through CrashUploader.upload and, only on
 * success, records today's date through its owner so no second report goes out that day.
 */
package com.netease.nis.bugrpt;

public final class InitInfoSender extends Thread implements Runnable {
    final InitInfoReporter owner;
    private String payload;

    public InitInfoSender(InitInfoReporter in,
                                            String payload) {
        super();
        owner = in;

        this.payload = payload;
    }

    @Override
    public final void run() {
        try {

            if (CrashUploader.upload(payload, UploadType.START_UP)) {
                owner.saveToday();
            }

        } catch (Exception ignored) {
        }
    }
}
