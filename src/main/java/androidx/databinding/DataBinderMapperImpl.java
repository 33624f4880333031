package androidx.databinding;

/**
 * The data-binding compiler generates this class in the app: DataBindingUtil creates it by this
 * name and looks up every layout's binding through the mappers it adds.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.bratabex.cphone.DataBinderMapperImpl());
  }
}
