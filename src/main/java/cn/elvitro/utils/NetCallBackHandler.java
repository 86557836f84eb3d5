package cn.elvitro.utils;

public interface NetCallBackHandler<T> {


    void onResponse(T response);

    void onFailed();

}
