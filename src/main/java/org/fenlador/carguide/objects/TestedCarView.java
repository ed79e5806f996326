/*
 * Serializable bundle describing one tested car with its make, model, year, ratings, overall score
 * and recommendation flag. toString gives the car id and isInTest asks the car, so both need car
 * to be set.
 */
package org.fenlador.carguide.objects;

import java.io.Serializable;
import java.util.List;

import org.fenlador.carguide.newapi.models.Car;
import org.fenlador.carguide.newapi.models.Make;
import org.fenlador.carguide.newapi.models.Model;
import org.fenlador.carguide.newapi.models.ModelYear;

public class TestedCarView implements Serializable {
    public String modelName;
    public Make make;
    public Model model;
    public ModelYear modelYear;
    public Car car;

    public List<Rating> ratings;
    public int overallScore;
    public boolean isRecommended;
    public String trimName;

    @Override
    public String toString() {
        return String.valueOf(car.getCarId());
    }

    public boolean isInTest() {
        return car.isInTest();
    }
}
