// Stand-in for the Tapjoy SDK's TJStatus (the SDK is not served by any registry): the tri-state
// privacy value; only the two values the project sets. An unset privacy field reads as null.
package com.tapjoy;

public enum TJStatus
{
    TRUE,
    FALSE
}
