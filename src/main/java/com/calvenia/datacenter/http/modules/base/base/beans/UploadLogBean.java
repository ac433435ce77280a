package com.calvenia.datacenter.http.modules.base.base.beans;

/**
 * Data of /api/base/uploadLog (multipart form: "file" = the log zip, "name" = its upload name),
 * sent by FileUploadMapper. The server answers with an empty object; nothing in it is read.
 */
public class UploadLogBean {
}
