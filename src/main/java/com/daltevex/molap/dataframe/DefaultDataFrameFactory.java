/*
 * Turns JSON text into a data frame: fromJSON parses a list of row objects, wraps it in
 * JsonReader, and hands the SimpleDataFrame built from that reader and an AutoConverter to the
 * callback. JsonReader gathers column names once, then serves cells through a row and column
 * cursor.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.importer.DataFrameReader;
import com.daltevex.molap.importer.SimpleDataFrame;
import com.daltevex.type.convert.AutoConverter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultDataFrameFactory extends AbstractDataFrameFactory {

  /**
   * Reads a JSON array of row objects. Columns are the objects' keys in first-seen order, and the
   * column types are set by an AutoConverter.
   */
  @Override
  public void fromJSON(String json, final Callback callback) throws IOException {
    final List<JsonObject> rows = new ArrayList<JsonObject>();
    try {
      for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
        rows.add(element.getAsJsonObject());
      }
    } catch (JsonParseException | IllegalStateException e) {
      // Gson throws IllegalStateException when the top level is not an array or an element is not
      // an object, so both that and a parse failure become one IOException.
      throw new IOException("Not a JSON array of objects", e);
    }

    callback.dataFrameCreated(new SimpleDataFrame(new JsonReader(rows), new AutoConverter()));
  }

  /**
   * Hands the parsed rows to SimpleDataFrame with a known row count: a row's columns are read
   * before nextRow moves on.
   */
  private static class JsonReader implements DataFrameReader {
    private final List<JsonObject> rows;
    private final List<String> columnNames = new ArrayList<String>();
    private int row = 0;
    private int column = 0;

    JsonReader(List<JsonObject> rows) {
      this.rows = rows;
      // Columns are the union of all keys: rows {"a":1} and {"b":2,"a":3} give a then b, and the
      // first row's b reads as null.
      for (JsonObject object : rows) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
          if (!columnNames.contains(entry.getKey())) {
            columnNames.add(entry.getKey());
          }
        }
      }
    }

    @Override
    public int getColumnCount() {
      return columnNames.size();
    }

    @Override
    public Object getColumnName(int column) {
      return columnNames.get(column);
    }

    @Override
    public Class getClass(int column) {
      // Every column is declared Object and isHasClassHeader is false, so the AutoConverter sets
      // the types.
      return Object.class;
    }

    @Override
    public int getRowCount() {
      return rows.size();
    }

    @Override
    public boolean hasMoreRow() {
      // row is the row being read, so this asks whether another follows; an empty list has no
      // columns, so no cell is read.
      return row + 1 < rows.size();
    }

    @Override
    public void nextRow() {
      row++;
      column = 0;
    }

    @Override
    public boolean hasMoreColumn() {
      return column < columnNames.size();
    }

    @Override
    public Object nextColumn() {
      // A key missing from this row and a JSON null both give null; arrays and objects are kept as
      // their JSON text.
      JsonElement element = rows.get(row).get(columnNames.get(column++));
      if (element == null || !element.isJsonPrimitive()) {
        return element == null || element.isJsonNull() ? null : element.toString();
      }
      JsonPrimitive primitive = element.getAsJsonPrimitive();
      if (primitive.isNumber()) {
        // Every number becomes a Double, so 3 reads as 3.0.
        return primitive.getAsDouble();
      }
      return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
    }

    @Override
    public boolean isHasClassHeader() {
      return false;
    }
  }
}
