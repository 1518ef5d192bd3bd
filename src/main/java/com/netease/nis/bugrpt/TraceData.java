/*
 * Plain mutable holder that AnrMonitor fills field by field while it parses a trace block.
 */
package com.netease.nis.bugrpt;

import org.json.JSONArray;

/**
 * What AnrMonitor takes out of one process block of an ANR trace file.
 */
final class TraceData {
    final AnrMonitor owner;
    long time;
    long pid;
    String cmdLine;
    JSONArray threads;

    TraceData(AnrMonitor owner) {
        this.owner = owner;
    }
}
