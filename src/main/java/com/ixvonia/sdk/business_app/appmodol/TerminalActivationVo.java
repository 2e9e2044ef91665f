package com.ixvonia.sdk.business_app.appmodol;

/**
 * The terminal activation DataManger holds; nothing reads its contents.
 */
public class TerminalActivationVo {
}
