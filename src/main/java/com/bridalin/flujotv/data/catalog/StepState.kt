/*
 * The four states a step can be in: pending, running, done or failed.
 */
package com.bridalin.flujotv.data.catalog

enum class StepState { PENDING, RUNNING, DONE, FAILED }
