/*
 * Eagerly built, stateless single instance. Callers reach it only through getInstance.
 */
package mtx.andorid.mtxschool.systemmanager.datasource;

/**
 * 查询LOOKUP内容的类
 */
public class LookUpDB {

    private static LookUpDB lookUpDB=new LookUpDB();

    private LookUpDB(){}

    public static LookUpDB getInstance(){
        return lookUpDB;
    }
}
