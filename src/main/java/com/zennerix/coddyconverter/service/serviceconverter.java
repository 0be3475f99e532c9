package com.zennerix.coddyconverter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ConversionEntry;
import unnamed.ConverterState;
import unnamed.IConverterService;

/**
 * Runs the entries of ConverterState.tasks that are neither finished nor running, one at a time,
 * on one worker thread.
 */
public class serviceconverter extends Service {
	volatile boolean paused = false;
	volatile ConversionEntry current = null;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private final Runnable queueRunner = new Runnable() {
		@Override
		public void run() {
			ConversionEntry entry;
			while (!paused && (entry = nextEntry()) != null) {
				current = entry;
				try {
					entry.start().join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				current = null;
			}
		}
	};

	private final IConverterService.Stub binder = new IConverterService.Stub() {
		@Override
		public void cancelConversion() {
			ConversionEntry entry = current;
			if (entry != null)
				entry.cancel();
		}

		@Override
		public boolean isConverting() {
			return current != null;
		}

		@Override
		public void pauseConversion() {
			paused = true;
		}

		@Override
		public void resumeConversion() {
			paused = false;
			worker.execute(queueRunner);
		}
	};

	static ConversionEntry nextEntry() {
		for (int i = 0; i < ConverterState.tasks.size(); i++) {
			ConversionEntry entry = (ConversionEntry) ConverterState.tasks.get(i);
			if (!entry.finished && !entry.running)
				return entry;
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
