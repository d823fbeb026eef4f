/*
 * Interceptor that keeps every default method of OnPermissionInterceptor unchanged.
 */
package cn.tellevel.qysdk.permissions;

final class DefaultPermissionInterceptor implements OnPermissionInterceptor {

}
