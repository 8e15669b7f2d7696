package zentebex.app;

/**
 * 应用程序异常(不是IO或json异常)
 */
public class AppException extends Exception {
}
