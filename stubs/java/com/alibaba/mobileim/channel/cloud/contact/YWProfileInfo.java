// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim.channel.cloud.contact;

import java.io.Serializable;

/** A contact's profile; the app only passes it around (IParent). */
public class YWProfileInfo implements Serializable {
}
