package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * locWaitListStatus:WaitListStatusPerSize: one WaitListStatus element per party size, in
 * ascending size. In the JSON form a single element arrives as an object rather than an
 * array (that is how XML.toJSONObject renders it); both are read as a list.
 */
@Root(name = "WaitListStatusPerSize", strict = false)
public class LocWaitListStatusWaitListStatusPerSize implements Serializable {

    @SerializedName("locWaitListStatus:WaitListStatus")
    @JsonAdapter(OneOrMany.class)
    @ElementList(entry = "WaitListStatus", inline = true, required = false)
    private List<LocWaitListStatusWaitListStatusItem> locWaitListStatusWaitListStatus;

    public List<LocWaitListStatusWaitListStatusItem> getLocWaitListStatusWaitListStatus() {
        return locWaitListStatusWaitListStatus;
    }

    /** Reads a JSON array of items, or a single item object as a list of one. */
    static class OneOrMany implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final TypeAdapter<T> listAdapter = gson.getAdapter(type);
            final TypeAdapter<LocWaitListStatusWaitListStatusItem> itemAdapter =
                    gson.getAdapter(LocWaitListStatusWaitListStatusItem.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    listAdapter.write(out, value);
                }

                @Override
                @SuppressWarnings("unchecked")
                public T read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.BEGIN_OBJECT) {
                        List<LocWaitListStatusWaitListStatusItem> one = new ArrayList<>();
                        one.add(itemAdapter.read(in));
                        return (T) one;
                    }
                    return listAdapter.read(in);
                }
            };
        }
    }
}
