/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.lorrilio.saas.servo.center.common.client.result;

public class GusenResult {
}
