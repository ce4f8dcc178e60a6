/*
 * Five job states: pending, running, then cancelled, error or done.
 */
package com.mivorio.dev86290.app252984;

enum JobStatus {
    PENDING,
    RUNNING,
    CANCELLED,
    ERROR,
    DONE;
}
