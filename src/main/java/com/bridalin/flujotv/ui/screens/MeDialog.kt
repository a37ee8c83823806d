/*
 * Enumerates the dialog choices, where NONE stands for no dialog.
 */
package com.bridalin.flujotv.ui.screens

internal enum class MeDialog { NONE, LANGUAGE, PIN, CACHE, LOGOUT, INFO }
