package zentebex.app.bean;

/**
 * 实体类基类
 */
public abstract class Base {
}
