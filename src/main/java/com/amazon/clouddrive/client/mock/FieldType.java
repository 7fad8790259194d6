/*
 * Enumerates five field value kinds: string, integer, long, date and boolean.
 */
package com.amazon.clouddrive.client.mock;

public enum FieldType
{
  STRING, INTEGER, LONG, DATE, BOOLEAN;
}
