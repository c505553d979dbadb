/* Stand-in for a MOGA motion event (the game reads none of it). */
package com.bda.controller;

public class MotionEvent {
}
