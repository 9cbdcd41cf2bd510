// Stand-in for the IM SDK's cached contact (com.alibaba.mobileim.contact.IYWDBContact), written from
// its callers in this project: an entry of the contact cache.
package com.alibaba.mobileim.contact;

public interface IYWDBContact extends IYWContact {
}
